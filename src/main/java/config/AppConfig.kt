package config

/** The tracker's tuning, and the host it uploads to. */
object AppConfig {
    /** Set from the SDK's settings before the tracker's network module is built. */
    var trackingUrl: String = "http://127.0.0.1:8090/"

    fun baseUrl(): String = trackingUrl

    fun sensorWindowDuration(): Double = 2.0

    fun sensorFrequency(): Int = 4

    fun stepWindow(): Long = 60_000L

    fun stepThreshold(): Int = 20

    fun orientationWindow(): Long = 60_000L

    fun orientationThreshold(): Double = 0.1

    object RecencyConfig {
        const val recentLocationThresholdMillis: Long = 2 * 60_000L

        fun intervalMillis(): Long = 15 * 60_000L
    }
}
