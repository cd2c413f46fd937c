package af

import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger

/** Geofence triggers received, on the event bus. */
data class GeofenceTriggerBatch(val triggers: List<GeofenceTrigger>)
