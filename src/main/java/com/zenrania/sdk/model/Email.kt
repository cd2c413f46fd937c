package com.zenrania.sdk.model

import g5.c_2

/**
 * The body may be null but has no default, so it must be passed.
 */
data class Email (
        @c_2("body")
        val body: String?
)
