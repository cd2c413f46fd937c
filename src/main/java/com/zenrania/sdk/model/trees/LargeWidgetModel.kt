/*
 * Holds a large widget's title, image URL and body text, defaulting to empty.
 */
package com.zenrania.sdk.model.trees

data class LargeWidgetModel(val title: String? = "",
                            val imgUrl: String? = "",
                            val body: String? = "")
