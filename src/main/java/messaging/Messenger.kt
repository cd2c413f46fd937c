package messaging

import org.greenrobot.eventbus.EventBus

/** Hands the tracker's status messages and events to whoever listens on the event bus. */
class Messenger(private val eventBus: EventBus) {
    fun send(message: Any) {
        eventBus.post(message)
    }
}
