/*
 * Holds one notification as parsed, with every field nullable and only data lacking a default.
 */
package com.zenrania.sdk.model.notifications

data class Notification(
    val id: String? = null,
    val title: String? = null,
    val body: String? = null,
    val image: String? = null,
    val link: String? = null,
    val data: Any?,
    val icon: String? = null,
    val read: Boolean? = null,
    val seen: Boolean? = null,
    val date: String? = null,
    val type: String? = null,
    val category: NotificationCategory? = null
) {
    /**
     * Whether the data is a NotificationData that reports an action
     */
    val hasAction: Boolean
        get() = when (data) {
            is NotificationData -> data.hasAction
            else -> false
        }
}
