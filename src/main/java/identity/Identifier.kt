package identity

import session.Session

/** Who sends the event batches. */
class Identifier(private val session: Session) {
    fun userAgent(): String = System.getProperty("http.agent") ?: "SolvaRen"

    /** The Authorization header value, or null while no user token is set. */
    fun userToken(): String? = session.accessToken?.let { "Bearer $it" }
}
