package we

import android.content.Intent
import com.google.android.gms.location.ActivityTransitionResult

class ActivityTransitionResultExtractor {
    fun canExtract(intent: Intent): Boolean = ActivityTransitionResult.hasResult(intent)

    fun extract(intent: Intent): ActivityTransitionResult? = ActivityTransitionResult.extractResult(intent)
}
