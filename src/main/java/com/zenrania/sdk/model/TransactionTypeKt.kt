/*
 * Extension properties that classify a nullable TransactionType, each returning false for null
 * instead of throwing.
 */
package com.zenrania.sdk.model

/**
 * Only CAR and AIRPLANE count as emissions, so public transport is a saving under isSaving.
 */
val TransactionType?.isEmission
    get() = when (this) {
        TransactionType.ACTIVITY_CAR -> true
        TransactionType.ACTIVITY_AIRPLANE -> true
        else -> false
    }

// Every non-null type that is not an emission counts as a saving
val TransactionType?.isSaving
    get() = this != null && !isEmission

val TransactionType?.isCustomActivity
    get() = when (this) {
        TransactionType.CUSTOM_ACTIVITY -> true
        else -> false
    }

val TransactionType?.isLot
    get() = when (this) {
        TransactionType.LOTTERY_PURCHASED -> true
        else -> false
    }

val TransactionType?.isVoucher
    get() = when (this) {
        TransactionType.VOUCHER_PURCHASED -> true
        else -> false
    }

/**
 * Builds the mobility array on every read.
 */
val TransactionType?.isMobility
    get() = this != null && this in TransactionType.mobility()
