package notification

/** Hands out notification ids. */
class NotificationServiceManager {
    private var lastId = 0

    fun nextId(): Int = ++lastId
}
