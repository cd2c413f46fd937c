/*
 * Holds eleven nullable Image slots, each defaulting to its own empty Image.
 */
package com.zenrania.sdk.model.trees

data class CoinImages(
    val image_0: Image? = Image(),
    val image_1: Image?  = Image(),
    val image_10: Image?  = Image(),
    val image_2: Image?  = Image(),
    val image_3: Image?  = Image(),
    val image_4: Image?  = Image(),
    val image_5: Image?  = Image(),
    val image_6: Image?  = Image(),
    val image_7: Image?  = Image(),
    val image_8: Image?  = Image(),
    val image_9: Image?  = Image()
)
