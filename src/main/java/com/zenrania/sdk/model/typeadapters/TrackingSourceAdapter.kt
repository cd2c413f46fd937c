/*
 * Reads a tracking source from its integer JSON code by passing the number to
 * TrackingSource.fromCode, so Gson can deserialize the field.
 */
package com.zenrania.sdk.model.typeadapters

import com.zenrania.sdk.model.TrackingSource
import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TrackingSourceAdapter : TypeAdapter<TrackingSource>() {
    override fun read(reader: JsonReader): TrackingSource =
        TrackingSource.fromCode(reader.nextInt())

    override fun write(writer: JsonWriter, source: TrackingSource?) {}
}
