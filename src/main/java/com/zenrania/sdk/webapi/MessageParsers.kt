/*
 * Builds message and address models from a map of Gson JSON elements keyed by snake_case names.
 * Most absent keys become null fields.
 */
package com.zenrania.sdk.webapi

import com.zenrania.sdk.model.Email
import com.zenrania.sdk.model.MessageType
import com.zenrania.sdk.model.ShareBadgeMessage
import com.zenrania.sdk.model.ShareCodeMessage
import com.google.gson.JsonElement

fun Map<String, JsonElement>.toShareBadgeMessage(): ShareBadgeMessage {
    return ShareBadgeMessage(
        share_link = get("share_link")?.asJsonPrimitive?.asString,
        share_message = get("share_message")?.asJsonPrimitive?.asString
    )
}

/**
 * display_format is required: when the key is missing, the !! throws NullPointerException. email
 * is always an Email, with a null body if the email object or its body is absent.
 */
fun Map<String, JsonElement>.toShareCodeMessage(): ShareCodeMessage {
    return ShareCodeMessage(
        type = MessageType.shareVoucherCode,
        displayFormat = get("display_format")?.asJsonPrimitive?.asInt!!,
        voucherCode = get("voucher_code")?.asJsonPrimitive?.asString,
        qrCode = get("qr_code")?.asJsonPrimitive?.asString,
        email = Email(
            body = get("email")?.asJsonObject?.getAsJsonPrimitive("body")?.asString
        )
    )
}

/**
 * The let runs without a null check, so shareMessage is always an Email, wrapping a null string
 * when share_message is absent.
 */
fun Map<String, JsonElement>.toShareInviteCodeMessage(): ShareInviteCodeMessage {
    return ShareInviteCodeMessage(
        userReferralLink = get("user_referral_link")?.asJsonPrimitive?.asString,
        qrCode = get("qr_code")?.asJsonPrimitive?.asString,
        shareMessage = get("share_message")?.asJsonPrimitive?.asString.let { msg ->
            Email(msg)
        }
    )
}

fun Map<String, JsonElement>.toAddress(): Address {
    val coordinates = get("coordinates")?.asJsonObject
    // When coordinates is present, both latitude and longitude keys must exist inside it; without
    // coordinates, both values stay null.
    val (latitude, longitude) = if (coordinates != null) {
        Pair(
            coordinates.get("latitude").asJsonPrimitive.asDouble,
            coordinates.get("longitude").asJsonPrimitive.asDouble
        )
    } else {
        Pair(null, null)
    }
    val formattedAddress = get("formatted_address")?.asJsonPrimitive?.asString
    // type is never set, and Coordinates is created even when both values are null, so
    // formatted_address "X" alone yields Coordinates(null, null) with formattedAddress "X".
    return Address(
        coordinates = Address.Coordinates(
            latitude = latitude,
            longitude = longitude
        ),
        formattedAddress = formattedAddress
    )
}
