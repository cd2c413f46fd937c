/*
 * Share link and text; without annotations, the snake_case property names are used as the JSON
 * keys.
 */
package com.zenrania.sdk.model

data class ShareBadgeMessage(
    val share_link: String?,
    val share_message: String?
)
