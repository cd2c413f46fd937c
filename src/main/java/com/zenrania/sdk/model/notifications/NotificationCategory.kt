/*
 * Maps notification categories to their JSON slugs and back.
 */
package com.zenrania.sdk.model.notifications

import java.util.Locale

enum class NotificationCategory(val slug: String) {
    ACTIVITY("activity"),

    TREE("tree"),

    DONATION("donation"),

    COMMUNITY("community"),

    MARKETPLACE("marketplace"),

    ADMIN("admin"),

    CHALLENGE("challenge"),

    RECOGNITION("recognition"),

    /**
     * This slug differs from the constant name, so lookups need user_referral, not referral.
     */
    REFERRAL("user_referral");

    companion object {
        fun fromSlug(slug: String): NotificationCategory? {
            // Matching ignores case and surrounding spaces, so " Tree " finds TREE; an unknown
            // slug gives null.
            val validSlug = slug.lowercase(Locale.US).trim()
            return values().firstOrNull { it.slug.lowercase(Locale.US).trim() == validSlug }
        }
    }
}
