package com.zenrania.sdk.model

import g5.c_2

/**
 * Every field except system must be supplied. System defaults to "Android", while os is a separate
 * value the caller passes.
 */
data class DebugData (
    @c_2("power_save_mode_enabled")
    val powerSaveModeEnabled: Boolean,
    @c_2("battery_optimizations_enabled")
    val batteryOptimizationEnabled: Boolean,
    @c_2("device_name")
    val deviceName: String,
    @c_2("is_tracking")
    val isTracking: Boolean,
    @c_2("gps_permission_authorization")
    val gpsStatus: String,
    @c_2("automatic_tracking_enabled")
    val automaticTrackingEnabled: Boolean,
    @c_2("app_version")
    val appVersion: String,
    @c_2("sdk_version")
    val sdkVersion: String,
    @c_2("solvaren_token_available")
    val mtTokenAvailable: Boolean,
    @c_2("OS")
    val os: String,
    @c_2("System")
    val system: String = "Android"
)
