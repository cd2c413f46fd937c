package fc

/** What binding the foreground service returns. */
interface ForegroundBinder {
    fun getService(): ForegroundController
}
