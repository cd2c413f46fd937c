package com.zenrania.sdk.model

import g5.c_2

/**
 * Both fields are non-null, unlike the other model classes here.
 */
data class UserToken(
    @field:c_2(value = "token", alternate = ["new_token"])
    val token: String,
    @field:c_2("uuid")
    val uuid: String
)
