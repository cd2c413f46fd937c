/*
 * Deserializes a transaction type from an integer JSON code through TransactionType.fromCode. The
 * return type of read is nullable, so code that receives the parsed field must allow null.
 */
package com.zenrania.sdk.model.typeadapters

import com.zenrania.sdk.model.TransactionType
import com.google.gson.TypeAdapter

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TransactionTypeAdapter : TypeAdapter<TransactionType>() {

    override fun read(reader: JsonReader): TransactionType? {
        val code = reader.nextInt()
        return TransactionType.fromCode(code)
    }

    override fun write(writer: JsonWriter, type: TransactionType?) {}
}
