package app.transmission

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** Gzips an event batch's JSON. */
class Compressor {
    fun compress(body: String): RequestBody {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write(body.toByteArray()) }
        return bytes.toByteArray().toRequestBody("application/json".toMediaType())
    }
}
