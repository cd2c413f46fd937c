/*
 * Generic envelope read by Gson, holding the payload data and a status code.
 */
package com.zenrania.sdk.webapi

import com.google.gson.annotations.SerializedName

data class ResponseData<DataType: Any>(
    @SerializedName("data")
    val data: DataType,

    @SerializedName("status")
    val status: Int? = null
) {
    /**
     * Only status 0 counts as success; a null or absent status gives false.
     */
    fun isSuccessful() = status == 0
}
