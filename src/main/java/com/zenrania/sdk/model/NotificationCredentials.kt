/*
 * Gson model that pairs a numeric id with an optional pusher user id.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

internal class NotificationCredentials(
    @SerializedName("id")
    val id: Int,
    @SerializedName("pusher_user_id")
    val pusherId: String?
)
