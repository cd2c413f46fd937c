package af

import com.google.android.gms.location.ActivityTransitionResult

/** Activity transitions received, on the event bus. */
data class ActivityTransitionEvent(val result: ActivityTransitionResult)
