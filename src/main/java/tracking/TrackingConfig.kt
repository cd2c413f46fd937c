package tracking

/** How tracking runs once started. */
data class TrackingConfig(val wifiOnlyDataTransfer: Boolean)
