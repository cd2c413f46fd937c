/*
 * Maps each transaction kind to a fixed integer code and defines fixed groupings of activity
 * kinds. fromCode scans every entry in turn to find the matching code. Each grouping function
 * builds a new list or array on every call, in the order written, so the same kinds can come back
 * in different orders from different groupings.
 */
package com.zenrania.sdk.model

@Suppress("SpellCheckingInspection", "EnumEntryName")
enum class TransactionType(val code: Int) {

    ACTIVITY_CYCLING(2),
    ACTIVITY_PUBLIC_TRANSPORT(3),
    ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT(4),

    ACTIVITY_AIRPLANE(5),
    ACTIVITY_CAR(6),
    ACTIVITY_WALKING(10),
    ACTIVITY_RUNNING(15),
    CUSTOM_ACTIVITY(25),

    VOUCHER_PURCHASED(30),
    TREE_PLANTED(35),
    LOTTERY_PURCHASED(40),
    USER_REFERRAL(45);
    companion object {
        /**
         * A null or unlisted code matches no entry and yields null, for example 7 or 20.
         */
        fun fromCode(code: Int?): TransactionType? {
            return values().find { it.code == code }
        }

        fun solvaRenMotorized() = listOf(
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_CAR,
            ACTIVITY_AIRPLANE
        )

        fun solvaRenAll() = listOf(
            ACTIVITY_CYCLING,
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_CAR,
            ACTIVITY_AIRPLANE
        )

        /**
         * isMobility checks membership against this set, so CUSTOM_ACTIVITY and the purchase and
         * referral kinds are never mobility.
         */
        fun mobility() = arrayOf(
            ACTIVITY_WALKING,
            ACTIVITY_RUNNING,
            ACTIVITY_CYCLING,
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
            ACTIVITY_CAR,
            ACTIVITY_AIRPLANE
        )

        fun tracked() = arrayOf(
            ACTIVITY_AIRPLANE,
            ACTIVITY_CAR,
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_CYCLING,
            ACTIVITY_WALKING
        )

        fun displayed() = arrayOf(
            ACTIVITY_AIRPLANE,
            ACTIVITY_CAR,
            ACTIVITY_PUBLIC_TRANSPORT,
            ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
            ACTIVITY_CYCLING,
            ACTIVITY_WALKING
        )
    }
}
