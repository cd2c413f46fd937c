/*
 * Holds four nullable strings keyed de, en, ja, pt, defaulting to empty.
 */
package com.zenrania.sdk.model.trees

data class Description(
    val de: String? = "",
    val en: String? = "",
    val ja: String? = "",
    val pt: String? = ""
)
