/*
 * Holds one camera image message whose type string defaults to "camera_image".
 */
package com.zenrania.sdk.model

data class CameraImage (
    val type: String = "camera_image",
    val image: String?,
    val missing_camera_permission: Boolean?
)
