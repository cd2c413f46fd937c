package mapping

import database.StoredEvent
import event.BatchEvent
import event.Event
import json.JsonConverter

fun Event.toStoredEvent(jsonConverter: JsonConverter): StoredEvent =
    StoredEvent(timestamp = trackedAtMs, payload = jsonConverter.toJson(this as BatchEvent))
