/*
 * Sends a new token under the new_token key, with the type defaulting to submit_new_token.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

class TokenData (
        @SerializedName("type") val type: String = "submit_new_token",
        @SerializedName("new_token") val newToken: String
)
