/*
 * Builds the Gson for notification JSON, registering NotificationCategoryAdapter for categories
 * and NotificationTypeAdapter for Notification, with snake_case keys for reflected fields.
 */
package com.zenrania.sdk.model.notifications

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

fun gsonWithTypeAdapters(): Gson {
    return GsonBuilder()
        .registerTypeAdapter(NotificationCategory::class.java, NotificationCategoryAdapter())
        .registerTypeAdapter(Notification::class.java, NotificationTypeAdapter())
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()
}
