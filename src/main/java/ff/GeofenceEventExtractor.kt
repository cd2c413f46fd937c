package ff

import android.content.Intent
import com.google.android.gms.location.GeofencingEvent

class GeofenceEventExtractor {
    fun extract(intent: Intent): GeofencingEvent? = GeofencingEvent.fromIntent(intent)
}
