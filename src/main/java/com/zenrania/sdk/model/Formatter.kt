/*
 * Formats numbers for display using three shared DecimalFormat patterns with digit grouping and
 * zero, one or two fraction digits; separators follow the default locale. getFormattedDecimal
 * chooses the precision from the value's size, and the one-digit path strips a zero decimal.
 * getFormattedTimeFromSeconds turns seconds into hours and minutes.
 */
package com.zenrania.sdk.model

import java.text.DecimalFormat

internal object Formatter {
    private val oneDecimalFormatter = DecimalFormat("#,##0.0")
    private val twoDecimalFormatter = DecimalFormat("#,##0.00")
    private val noDecimalFormatter = DecimalFormat("#,##0")

    fun twoDecimal(value: Float): String {
        return twoDecimalFormatter.format(value.toDouble())
    }

    private fun oneDecimal(value: Float): String {
        val formattedNumber = oneDecimalFormatter.format(value.toDouble())
        return removeZeroDecimal(formattedNumber)
    }

    fun twoDecimal(value: Double): String {
        return twoDecimalFormatter.format(value)
    }

    private fun oneDecimal(value: Double): String {
        val formattedNumber = oneDecimalFormatter.format(value)
        return removeZeroDecimal(formattedNumber)
    }

    private fun removeZeroDecimal(formattedNumber: String): String {
        // The one-digit pattern always prints exactly one fraction digit, so ending in the
        // locale's zero means that digit is zero; dropping the last two characters removes it and
        // its separator, e.g. "12.0" becomes "12".
        val zeroDecimals = noDecimalFormatter.format(0)
        return if (formattedNumber.endsWith(zeroDecimals)) {
            formattedNumber.substring(0, formattedNumber.lastIndex - 1)
        } else {
            formattedNumber
        }
    }

    fun getFormattedNoDecimal(value: Int): String {
        return noDecimalFormatter.format(value.toLong())
    }

    fun getFormattedNoDecimal(value: Long): String {
        return noDecimalFormatter.format(value)
    }

    fun getFormattedNoDecimal(value: Double): String {
        return noDecimalFormatter.format(value)
    }

    fun getFormattedNoDecimal(value: Float): String {
        return noDecimalFormatter.format(value.toDouble())
    }

    /**
     * Values between 0 and 1 get two digits (0.456 gives "0.46"). Zero and values of 1000 or more
     * get none (1500.7 gives "1,501"). All others, negatives included, get one digit (12.34 gives
     * "12.3").
     */
    fun getFormattedDecimal(value: Float): String {
        return if (value > 0f && value < 1f) {
            twoDecimal(value)
        } else if (value == 0f || value >= 1000f) {
            getFormattedNoDecimal(value)
        } else {
            oneDecimal(value)
        }
    }

    fun getFormattedDecimal(value: Double): String {
        return if (value > 0 && value < 1) {
            twoDecimal(value)
        } else if (value == 0.0 || value >= 1000) {
            getFormattedNoDecimal(value)
        } else {
            oneDecimal(value)
        }
    }

    /**
     * Seconds are cut down to whole minutes before splitting, so 3725 gives 62 minutes and "1h 2m
     * ", and 3600 gives "1h "; each part keeps its trailing space.
     */
    fun getFormattedTimeFromSeconds(value: Long): String {
        if (value < 60) {
            return "0m"
        }
        val timeMinutes = value / 60
        val minutes: Long = timeMinutes % 60
        val hours: Long = timeMinutes / 60
        var formattedTime = ""
        if (hours > 0) {
            formattedTime += hours.toString() + "h "
        }
        if (minutes > 0) {
            formattedTime += minutes.toString() + "m "
        }
        return formattedTime
    }
}
