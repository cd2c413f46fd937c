/*
 * Collects device, permission, version and tracking state for a debug report, and Gson maps each
 * property to the JSON key in its annotation.
 */
package com.zenrania.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Only system has a default, "Android". Some keys differ from the property names: gpsStatus is
 * written as gps_permission_authorization, and mtTokenAvailable is written as
 * solvaren_token_available.
 */
data class DebugData (
    @SerializedName("power_save_mode_enabled")
    val powerSaveModeEnabled: Boolean,
    @SerializedName("battery_optimizations_enabled")
    val batteryOptimizationEnabled: Boolean,
    @SerializedName("device_name")
    val deviceName: String,
    @SerializedName("is_tracking")
    val isTracking: Boolean,
    @SerializedName("gps_permission_authorization")
    val gpsStatus: String,
    @SerializedName("automatic_tracking_enabled")
    val automaticTrackingEnabled: Boolean,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("solvaren_token_available")
    val mtTokenAvailable: Boolean,
    @SerializedName("OS")
    val os: String,
    @SerializedName("System")
    val system: String = "Android"
)
