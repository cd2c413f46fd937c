package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * All three fields are required; none has a default or accepts null.
 */
data class ClientToken (
    /**
     * The type of the token.
     */
    @SerializedName("token_type")
    val tokenType: String,
    /**
     * The expiration of the access token.
     */
    @SerializedName("expires_in")
    val expiresIn: Long,
    /**
     * The access token.
     */
    @SerializedName("access_token")
    val accessToken: String
)
