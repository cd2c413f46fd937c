/*
 * Holds the optional ids and values carried with a notification and derives its category and
 * whether an attachment, link or icon is present. Every field defaults to null, so any subset can
 * be set.
 */
package com.zenrania.sdk.model.notifications

data class NotificationExtras(
    val attachmentUrl:      String? = null,
    val challengeId:        Long? = null,
    val donationId:         Long? = null,
    val icon:               String? = null,
    val id:                 Long? = null,
    val link:               String? = null,
    val lotteryId:          Long? = null,
    val treePlantingId:     Long? = null,
    val referrals:          Int? = null,
    val postId:             Long? = null,
    val commentId:          Long? = null,
    val rewardQuantity:     Int? = null,
) {
    /**
     * Checks run in a fixed order and the first non-null id wins: with both challengeId = 5 and
     * postId = 9 the result is CHALLENGE. A referrals count of 0 or null, with no id set, falls
     * through to ADMIN.
     */
    fun category(): NotificationCategory =
        when {
            challengeId != null -> NotificationCategory.CHALLENGE
            treePlantingId != null -> NotificationCategory.TREE
            donationId != null -> NotificationCategory.DONATION
            lotteryId != null -> NotificationCategory.MARKETPLACE
            postId != null -> NotificationCategory.COMMUNITY
            referrals != null && referrals > 0 -> NotificationCategory.REFERRAL
            else -> NotificationCategory.ADMIN
        }

    /**
     * A blank string counts as absent, so "  " gives false, just like null.
     */
    fun hasAttachment(): Boolean {
        return !attachmentUrl.isNullOrBlank()
    }

    fun hasLink(): Boolean {
        return !link.isNullOrBlank()
    }

    fun hasIcon(): Boolean {
        return !icon.isNullOrBlank()
    }
}
