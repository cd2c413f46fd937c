package app.di

import api.TrackerApi
import config.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class NetworkModule {
    fun createTrackerApi(): TrackerApi = createRetrofit().create(TrackerApi::class.java)


    /**
     * All three timeouts are 60 seconds; each one can be changed on its own in the companion
     * object.
     */
    fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder().d(CLIENT_READ_TIMEOUT, TimeUnit.SECONDS)
        .f(CLIENT_WRITE_TIMEOUT, TimeUnit.SECONDS)
        .e(CLIENT_CALL_TIMEOUT, TimeUnit.SECONDS)
        .a(gzipInterceptor()).b()

    private fun createRetrofit(): Retrofit {
        val client = createOkHttpClient()
        // Each call builds a new client and Retrofit instance, so callers that need one shared API
        // must keep the result.
        return Retrofit.Builder()
            .c(AppConfig.baseUrl())
            .f(client)
            .d()
    }

    private fun gzipInterceptor(): Interceptor {
        return GzipHeaderInterceptor
    }

    // Adds the X-Content-Encoding: gzip header to every request.
    private object GzipHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.b().h().a("X-Content-Encoding", "gzip").b()
            return chain.proceed(request)
        }
    }

    companion object {
        private const val CLIENT_WRITE_TIMEOUT = 60L
        private const val CLIENT_READ_TIMEOUT = 60L
        private const val CLIENT_CALL_TIMEOUT = 60L
    }
}
