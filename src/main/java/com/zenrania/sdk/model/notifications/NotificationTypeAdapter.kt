/*
 * Reads one notification JSON object key by key into a Notification, then turns its "data" object
 * into a typed reference chosen by the "category" value. Each known key is read into a local, JSON
 * nulls are skipped, and a value that fails to read is logged and left null. Only after the whole
 * object is consumed does dataFrom pick a parser for the category. parseRef, parseInvitedUser and
 * parseCommunity each catch and log their own errors and return null. So one bad field leaves only
 * that field null and does not stop the rest of the object from being read.
 */
package com.zenrania.sdk.model.notifications

import android.util.Log
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class NotificationTypeAdapter : TypeAdapter<Notification>() {
    /**
     * Maps camelCase properties to snake_case keys, for example "invitedUser" to "invited_user".
     * It is used when mapping the Community and Invitee objects.
     */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    override fun write(writer: JsonWriter?, value: Notification?) {
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Notification {
        reader.beginObject()

        var data: JsonObject? = null
        var id: String? = null
        var title: String? = null
        var body: String? = null
        var attachmentUrl: String? = null
        var link: String? = null
        var icon: String? = null
        var isRead: Boolean? = null
        var isSeen: Boolean? = null
        var timeAgo: String? = null
        var type: String? = null
        var entityCategory: NotificationCategory? = null

        var current: String?

        while (reader.hasNext()) {
            // When the token is not a name, current is null and the value falls to the else
            // branch, which skips it.
            current = if (reader.peek() === JsonToken.NAME) {
                reader.nextName()
            } else null

            // Skipping nulls here keeps nextString and nextBoolean from being called on a null
            // token, which they would reject.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else {
                var parseError: Throwable? = null
                // If a typed read fails, for example "seen":"yes" with nextBoolean, the value is
                // not consumed. The next pass sees a STRING rather than a NAME, so current is null
                // and the else branch skips that value.
                try {
                    when (current) {
                        "id" -> id = reader.nextString()
                        "title" -> title = reader.nextString()
                        "body" -> body = reader.nextString()
                        "image" -> attachmentUrl = reader.nextString()
                        "link" -> link = reader.nextString()
                        "icon" -> icon = reader.nextString()
                        "seen" -> isSeen = reader.nextBoolean()
                        "read" -> isRead = reader.nextBoolean()
                        "date" -> timeAgo = reader.nextString()
                        "type" -> type = reader.nextString()
                        "category" -> entityCategory = NotificationCategory.fromSlug(reader.nextString())
                        "data" -> data = gsonWithTypeAdapters().fromJson(reader, JsonObject::class.java)
                        else -> reader.skipValue()
                    }
                }
                catch (t: Throwable) { parseError = t }
                finally {
                    if (parseError != null) {
                        Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE $current", parseError)
                    }
                }
            }
        }

        reader.endObject()

        // The category is applied only after the loop because "category" may come after "data" in
        // the object.
        val entityReference = dataFrom(entityCategory, data)

        return Notification(
            id,
            title,
            body,
            attachmentUrl,
            link,
            entityReference,
            icon,
            isRead,
            isSeen,
            timeAgo,
            type,
            entityCategory
        )
    }

    // Falls back to the raw JSON object when the category has no typed reference.
    private fun dataFrom(entityCategory: NotificationCategory?, data: JsonObject?): Any? {
        // The raw object is also kept when a typed branch finds no usable id. For example,
        // CHALLENGE with no "challenge_id" returns the JsonObject itself.
        var _data: Any? = data
        try {
            when (entityCategory) {
                NotificationCategory.CHALLENGE -> parseRef(field = "challenge_id", jsonObject = data)?.let {
                    _data = NotificationData.Challenge(id = it)
                }
                NotificationCategory.TREE -> parseRef(field = "tree_planting_id", jsonObject = data)?.let {
                    _data = NotificationData.TreePlanting(id = it)
                }
                NotificationCategory.DONATION -> parseRef(field = "donation_id", jsonObject = data)?.let {
                    _data = NotificationData.Donation(id = it)
                }
                NotificationCategory.MARKETPLACE -> parseRef(field = "lottery_id", jsonObject = data)?.let {
                    _data = NotificationData.Lottery(id = it)
                }
                // Unlike the id branches, the REFERRAL and COMMUNITY branches assign directly, so
                // a failed or missing parse gives null instead of the raw object.
                NotificationCategory.REFERRAL -> _data = parseInvitedUser(data)
                NotificationCategory.COMMUNITY -> _data = parseCommunity(data)
                NotificationCategory.ADMIN -> parseRef(field = "id", jsonObject = data)?.let {
                    _data = NotificationData.Message(id = it)
                }
                NotificationCategory.RECOGNITION -> { }
                NotificationCategory.ACTIVITY -> { }
                null -> { }
            }
        } catch (t: Throwable) {
            // An error that reaches here drops the reference entirely, rather than falling back to
            // the raw data.
            Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE data", t)
            _data = null
        }

        return _data
    }

    private fun parseCommunity(jsonObject: JsonObject?): NotificationData.Community? {
        var _value: NotificationData.Community? = null
        if (jsonObject != null) {
            var error: Throwable? = null
            try {
                // Calling asJsonObject on a JsonObject returns the object itself, so the whole
                // data object is mapped to Community.
                jsonObject.asJsonObject
                    ?.let {
                        _value = gson.fromJson(it, NotificationData.Community::class.java)
                    }
            } catch (t: Throwable) {
                error = t
            } finally {
                if (error != null) {
                    Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", error)
                }
            }
        }

        return _value
    }

    private fun parseInvitedUser(jsonObject: JsonObject?): NotificationData.Invitee? {
        var _value: NotificationData.Invitee? = null
        if (jsonObject != null) {
            var error: Throwable? = null
            try {
                // A missing "invited_user" key yields null and the result stays null. A non-object
                // value makes asJsonObject throw, which is logged below.
                jsonObject.get("invited_user")
                    ?.asJsonObject
                    ?.let {
                        _value = gson.fromJson(it, NotificationData.Invitee::class.java)
                    }
            } catch (t: Throwable) {
                error = t
            } finally {
                if (error != null) {
                    Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", error)
                }
            }
        }
        return _value
    }

    private fun parseRef(field: String, jsonObject: JsonObject?): Long? {
        var _value: Long? = null
        if (jsonObject != null) {
            var error: Throwable? = null
            try {
                // A non-primitive value under the key throws a cast error, which is logged. A
                // string such as "12" converts to 12, while "abc" fails the number parse, and both
                // failures leave the result null.
                jsonObject.getAsJsonPrimitive(field)?.let {
                    _value = it.asLong
                }
            } catch (t: Throwable) {
                error = t
            } finally {
                if (error != null) {
                    Log.e(NotificationTypeAdapter::class.simpleName, "CANNOT PARSE Notification.EntityReference from $jsonObject", error)
                }
            }
        }

        return _value
    }
}
