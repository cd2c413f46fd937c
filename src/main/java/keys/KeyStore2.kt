package keys

import android.app.Application

/** The device key store the tracker's secrets live in; AppModule builds it. */
class KeyStore2(private val application: Application)
