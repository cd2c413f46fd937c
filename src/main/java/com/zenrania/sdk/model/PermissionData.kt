/*
 * Carries permission flags as name-to-boolean maps, with the type defaulting to the
 * permission-status message key.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

data class PermissionData (
    @SerializedName("permission") val permission: List<Map<String, Boolean>>,
    @SerializedName("type") val type: String = MessageType.permissionStatus.key
)
