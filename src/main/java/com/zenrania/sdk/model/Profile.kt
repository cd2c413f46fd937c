/*
 * Keeps the user object as raw JSON elements keyed by field name, leaving their interpretation to
 * callers.
 */
package com.zenrania.sdk.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class Profile (
    @SerializedName("user") val user: Map<String, JsonElement>
)
