/*
 * Maps message kinds to the string keys exchanged on the wire. Several keys differ from their
 * constant names, such as openGoogleMaps with request_give_direction, so matching must use key.
 */
package com.zenrania.sdk.model

enum class MessageType(val key: String) {
    close("close"),
    disableSource("disable_source"),
    enableSource("enable_source"),
    error("error"),
    initialize("initialize"),
    initRequest("init_request"),
    permissionStatus("permissions_status"),
    privacyPolicyAccepted("pp_accepted"),
    requestPermission("request_permissions"),
    saveData("save_data"),
    shareVoucherCode("share_voucher_code"),
    shareReferral("share_referral"),
    shareBadge("share_badge"),
    sourceEnabled("source_enabled"),
    sourceDisabled("source_disabled"),
    statusBar("status_bar"),
    tokenRequest("token_request"),
    onboardingCompleted("onboarding_completed"),
    requestStoreReview("request_store_review"),
    requestCurrentLocation("request_current_location"),
    requestQrCodeScanner("request_qrcode_scanner"),
    openGoogleMaps("request_give_direction"),
    updateToken("update_token"),
    requestNewToken("request_new_token"),
    requestOpenEmailApp("request_open_email_app"),
    notification("notification"),
    requestDebugInfo("request_debug_info"),
    requestCameraImage("request_camera_image"),
    debugData("debug_info");


    companion object {
        /**
         * The input is trimmed before comparing, so " close " finds close. A null key, an unknown
         * key or a key in different case returns null.
         */
        fun from(key: String?) = values().find { it.key == key?.trim() }
    }
}
