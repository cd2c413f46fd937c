/*
 * Gson model for an access token, with uuid read from a separately named user-id JSON key.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

internal data class SolvaRenToken(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("motion_tag_user_id")
    val uuid: String
)
