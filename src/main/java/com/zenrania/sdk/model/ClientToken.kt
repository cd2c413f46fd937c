package com.zenrania.sdk.model

import g5.c_2

/**
 * All three fields are required; none has a default or accepts null.
 */
data class ClientToken (
    /**
     * The type of the token.
     */
    @c_2("token_type")
    val tokenType: String,
    /**
     * The expiration of the access token.
     */
    @c_2("expires_in")
    val expiresIn: Long,
    /**
     * The access token.
     */
    @c_2("access_token")
    val accessToken: String
)
