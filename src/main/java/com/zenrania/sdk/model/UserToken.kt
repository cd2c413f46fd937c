/*
 * Holds a user's token and UUID read through Gson, where token also accepts the key new_token.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class UserToken(
    @field:SerializedName(value = "token", alternate = ["new_token"])
    val token: String,
    @field:SerializedName("uuid")
    val uuid: String
)
