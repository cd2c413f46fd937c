/*
 * Builds the Retrofit client for the event batch API. Every call to createTrackerApi creates a new
 * OkHttpClient with 60-second timeouts and the gzip header interceptor, wraps it in Retrofit at
 * AppConfig.baseUrl, and then generates the API implementation.
 */
package app.di

import app.transmission.EventBatchApi
import config.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class NetworkModule {
    fun createTrackerApi(): EventBatchApi = createRetrofit().create(EventBatchApi::class.java)


    /**
     * The read and write timeouts limit each socket operation, while the call timeout limits the
     * whole call, including redirects and retries.
     */
    fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder().readTimeout(CLIENT_READ_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(CLIENT_WRITE_TIMEOUT, TimeUnit.SECONDS)
        .callTimeout(CLIENT_CALL_TIMEOUT, TimeUnit.SECONDS)
        .addInterceptor(gzipInterceptor()).build()

    private fun createRetrofit(): Retrofit {
        val client = createOkHttpClient()
        return Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl())
            .client(client)
            .build()
    }

    private fun gzipInterceptor(): Interceptor {
        return GzipHeaderInterceptor
    }

    // Adds the X-Content-Encoding: gzip header to every request.
    private object GzipHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // addHeader appends to the request's headers. It only labels the request and does not
            // compress the body.
            val request = chain.request().newBuilder().addHeader("X-Content-Encoding", "gzip").build()
            return chain.proceed(request)
        }
    }

    companion object {
        private const val CLIENT_WRITE_TIMEOUT = 60L
        private const val CLIENT_READ_TIMEOUT = 60L
        private const val CLIENT_CALL_TIMEOUT = 60L
    }
}
