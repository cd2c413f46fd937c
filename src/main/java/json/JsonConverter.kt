package json

import de.solvaren.tracker.internal.core.events.batch.Battery
import de.solvaren.tracker.internal.core.events.batch.GeofenceTrigger
import de.solvaren.tracker.internal.core.events.batch.SDKSettings
import de.solvaren.tracker.internal.core.events.batch.ToggleStandby
import de.solvaren.tracker.internal.core.events.batch.Waypoint
import event.BatchEvent
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/** Events to and from JSON; each event carries its serial name under "type". */
class JsonConverter {
    private val json = Json {
        serializersModule = SerializersModule {
            polymorphic(BatchEvent::class) {
                subclass(Battery::class)
                subclass(GeofenceTrigger::class)
                subclass(SDKSettings::class)
                subclass(ToggleStandby::class)
                subclass(Waypoint::class)
            }
        }
    }

    fun format(): Json = json

    fun toJson(event: BatchEvent): String = json.encodeToString(PolymorphicSerializer(BatchEvent::class), event)

    fun toJsonElement(payload: String): JsonElement = json.parseToJsonElement(payload)
}
