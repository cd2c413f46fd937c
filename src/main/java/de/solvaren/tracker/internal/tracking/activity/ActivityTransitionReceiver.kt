/*
 * Receives activity transition broadcasts, extracts the transition result from the intent and
 * posts it on the EventBus as an ActivityTransitionEvent.
 */
package de.solvaren.tracker.internal.tracking.activity

import af.ActivityTransitionEvent
import org.greenrobot.eventbus.EventBus
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import di.ServiceLocator
import javax.inject.Inject
import we.ActivityTransitionResultExtractor

internal class ActivityTransitionReceiver : BroadcastReceiver() {

    @Inject
    lateinit var resultExtractor: ActivityTransitionResultExtractor

    @Inject
    lateinit var eventBus: EventBus

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            ACTION_ACTIVITY_TRANSITION -> {
                // Injection happens only for the matching action, so other intents leave the
                // lateinit fields unset; the intent cannot be null here because its action
                // matched.
                ServiceLocator.get().inject(this)
                handleActivityTransition(intent!!)
            }
        }
    }

    private fun handleActivityTransition(intent: Intent) {
        if (!resultExtractor.canExtract(intent)) {
            return
        }

        // Stops without posting when the extractor returns null, even though canExtract passed.
        val result = resultExtractor.extract(intent) ?: return
        val transitionEvent = ActivityTransitionEvent(result)

        eventBus.post(transitionEvent)
    }

    companion object {
        const val ACTION_ACTIVITY_TRANSITION = "de.solvaren.tracker.action.ACTIVITY_TRANSITION"
    }
}
