/*
 * Declares the Retrofit POST endpoint that sends one prepared event batch with an Authorization
 * token and a User-Agent header.
 */
package app.transmission

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface EventBatchApi {
    @POST("/api/event_batches")
    suspend fun postEventBatch(
        @Header("Authorization") bearer: String,
        @Header("User-Agent") userAgent: String,
        @Body batch: RequestBody
    ): Response<Unit>
}
