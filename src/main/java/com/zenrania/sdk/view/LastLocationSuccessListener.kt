/*
 * Bridges a Play Services last-location success callback into a coroutine continuation, resuming
 * it with a location labelled current_location.
 */
package com.zenrania.sdk.view

import com.zenrania.sdk.model.Location
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LastLocationSuccessListener(
    private val continuation: Continuation<Location>
): OnSuccessListener<android.location.Location?> {
    /**
     * A null fix still resumes the continuation, with both coordinates null.
     */
    override fun onSuccess(location: android.location.Location?) {
        if (location == null) {
            continuation.resume(Location("current_location", Location.Coordinates(null, null)))
        } else {
            continuation.resume(Location("current_location", Location.Coordinates(location.latitude, location.longitude)))
        }
    }
}
