/*
 * Lets Gson read a category from its JSON slug string by delegating to
 * NotificationCategory.fromSlug.
 */
package com.zenrania.sdk.model.notifications

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class NotificationCategoryAdapter : TypeAdapter<NotificationCategory?>() {
    override fun write(writer: JsonWriter?, category: NotificationCategory?) {
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): NotificationCategory? {
        // An unknown slug yields a null category rather than an exception.
        val slug = reader.nextString()
        return NotificationCategory.fromSlug(slug)
    }
}
