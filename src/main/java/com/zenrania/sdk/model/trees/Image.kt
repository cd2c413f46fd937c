/*
 * Pairs mobile and web image strings, both nullable and defaulting to empty.
 */
package com.zenrania.sdk.model.trees

data class Image(
    val image_mobile: String? = "",
    val image_web: String? = ""
)
