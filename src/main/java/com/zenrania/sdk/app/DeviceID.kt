/*
 * Builds an identifier by SHA-1 hashing a fresh random UUID string and encoding the digest as
 * uppercase hex, so each read of id gives a new 40-character value.
 */
package com.zenrania.sdk.app

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

internal object DeviceID {

    private fun getHash(stringToHash: String): String {
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // If no digest could be obtained, this stays empty and the result is an empty string.
        var hash = ByteArray(0)
        try {
            hash = digest?.digest(stringToHash.toByteArray(charset("UTF-8"))) ?: ByteArray(0)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val hexString = StringBuilder()
        for (aHash in hash) {
            // Each byte becomes two hex digits, with negatives formatted as unsigned, e.g. -1
            // gives "FF".
            val hex = String.format("%02X", aHash)
            hexString.append(hex)
        }
        return hexString.toString()
    }

    /**
     * Computed on every access rather than stored, so the value is not stable between reads.
     */
    val id: String
        get() = getHash(UUID.randomUUID().toString())
}
