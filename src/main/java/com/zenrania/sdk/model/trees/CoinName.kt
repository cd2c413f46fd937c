/*
 * Holds a coin name's singular and plural forms, both defaulting to empty.
 */
package com.zenrania.sdk.model.trees

data class CoinName(
    val plural: String? = "",
    val singular: String? = ""
)
