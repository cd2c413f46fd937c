package com.zenrania.sdk.view

import com.zenrania.sdk.app.Changers
import com.zenrania.sdk.model.UserToken
import com.zenrania.sdk.service.Logger
import de.solvaren.tracker.SolvaRen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangersView {

    fun postOnUIThread(action: () -> Unit) {
        // Each call launches in a new scope, so the action runs later, not inline.
        CoroutineScope(Dispatchers.Main).launch {
            action()
        }
    }

    suspend fun createNewUser(): UserToken? {
        return try {
            val ut = Changers.signup()
            Logger.logIfDebug("com.zenrania.sdk", "User uuid='${ut.uuid}' created.")
            ut
        } catch (t: Throwable) {
            Logger.e("com.zenrania.sdk", "Cannot create user. ERROR: $t")
            null
        }
    }

    fun refreshSourcesState() {
        if (Changers.isUserAuthenticated()) {
            val oldSrc = Changers.sharedPrefs.trackingSource
            Changers.refreshSources()
            val newSrc = Changers.sharedPrefs.trackingSource
            // The web side is told only when the refresh actually changed the stored source.
            if(newSrc != oldSrc) {
                messageWebOfSourceDisabled(newSrc)
            }
        }
    }

    suspend fun disableSource(sourceId: Int) {
        withContext(Dispatchers.IO) {
            Changers.disableSource(sourceId)
        }.let { res ->
            withContext(Dispatchers.Main) {
                Logger.logIfDebug("com.zenrania.sdk", "result: $res")
                if (res) {
                    // On success, tracking falls back to source 1 and the SolvaRen tracker is
                    // stopped before the web side is told.
                    Changers.sharedPrefs.trackingSource = 1
                    SolvaRen.getInstance().stop()
                    messageWebOfSourceDisabled(sourceId)
                }
                refreshSources()
            }
        }
    }

    suspend fun enableSource(sourceId: Int) {
        withContext(Dispatchers.IO) {
            Changers.enableSource(sourceId)
        }.let { res ->
            withContext(Dispatchers.Main) {
                Logger.logIfDebug("com.zenrania.sdk", "result: $res")
                // Waits 20 seconds before applying the result; this suspends the coroutine rather
                // than blocking the main thread.
                delay(20000)
                if (res) {
                    Changers.sharedPrefs.trackingSource = sourceId
                    messageWebOfSourceEnabled(sourceId)
                }
                refreshSources()
            }
        }
    }

    suspend fun deferredCurrentLocation() = getLastLocation()
}
