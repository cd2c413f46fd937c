/*
 * Models a notification's payload as a closed set of variants, each reporting through hasAction
 * whether it carries a follow-up action. Most variants hold only a numeric id. Community and
 * Invitee hold nullable fields with defaults, and Referral holds two counts.
 */
package com.zenrania.sdk.model.notifications

sealed class NotificationData {
    /**
     * Fixed per variant: false only for Message and Referral, true for every other.
     */
    abstract val hasAction: Boolean

    data class TreePlanting(val id: Long) : NotificationData() {
        override val hasAction: Boolean = true
    }

    data class Donation(val id: Long) : NotificationData() {
        override val hasAction: Boolean = true
    }

    data class Lottery(val id: Long) : NotificationData() {
        override val hasAction: Boolean = true
    }

    data class Message(val id: Long) : NotificationData() {
        override val hasAction: Boolean = false
    }

    data class Challenge(val id: Long) : NotificationData() {
        override val hasAction: Boolean = true
    }

    /**
     * Every field defaults to null, so an instance may hold any subset of them, including none.
     */
    data class Community(val user: User? = null, val postId: Long? = null, val comment: Comment? = null) :
        NotificationData() {
        override val hasAction: Boolean = true

        data class User(val firstname: String? = null, val lastname: String? = null, val id: Long? = null)
        data class Comment(val id: Long? = null, val comment: String? = null)
    }

    /**
     * Unlike Community and Invitee, both counts are required Ints with no defaults.
     */
    data class Referral(val referrals: Int, val rewardQuantity: Int) : NotificationData() {
        override val hasAction: Boolean = false
    }

    /** Defaults give Gson a no-argument constructor, so hasAction is set when it parses one. */
    data class Invitee(val firstname: String? = null, val lastname: String? = null, val id: Long? = null, val image: String? = null) :
        NotificationData() {
        override val hasAction: Boolean = true
    }
}
