package com.zenrania.sdk.model

enum class TrackingSource(val code: Int) {
    MANUAL(1),
    MOVES(2),
    FITBIT(3),
    PEDOMETER(4),
    WEB(5),             // TODO find out what this is
    MISFIT(6),
    JAWBONE(7),
    GARMIN(8),
    GOOGLE_FIT(9),
    APPLE_HEALTH(10),
    MOTION_TAG(11);

    companion object {
        private val map = values().associateBy(TrackingSource::code)
        /**
         * A null or unknown code falls back to MANUAL, e.g. fromCode(12) gives MANUAL.
         */
        fun fromCode(type: Int?) = map[type] ?: MANUAL
    }

    val isThirdPartyDevice get() =
            arrayOf(TrackingSource.FITBIT,
                    TrackingSource.MISFIT,
                    TrackingSource.GARMIN)
            .contains(this)

    /**
     * Unknown codes map to MANUAL, so they count as not daily.
     */
    val isDaily get() = (this != MANUAL)  // TODO find out whether WEB is daily or not
}
