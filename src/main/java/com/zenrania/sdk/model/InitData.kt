/*
 * Holds the initialization payload that Gson serializes, with SerializedName fixing the snake_case
 * JSON keys. It bundles the token, the header values, the privacy acceptance flag, app identity,
 * features, permission flags and optional extra data.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

/**
 * type defaults to the initialize message key, so callers normally leave it out.
 */
internal data class InitData(
    @SerializedName("token")
    val token: String,
    @SerializedName("solvaren")
    val solvaren: SolvaRenData,
    @SerializedName("headers")
    val headers: Headers,
    @SerializedName("pp_accepted")
    val ppAccepted: Boolean,
    @SerializedName("env")
    val env: String,
    @SerializedName("type")
    val type: String = MessageType.initialize.key,
    @SerializedName("data")
    val data: JsonObject?,
    @SerializedName("app_name")
    val appName: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("features")
    val features: Array<String>,
    @SerializedName("permission")
    val permission: List<Map<String,Boolean>>
) {
    data class Headers(
        @SerializedName("x-agent")
        val xAgent: String,
        @SerializedName("x-app")
        val xApp: String
    )

    /**
     * With no annotations, Gson uses these property names as the JSON keys.
     */
    data class SolvaRenData(
        val lastTransmitted: String,
        val lastEvent: String
    )

}
