package identity

import session.Session
import java.util.UUID

/** The id and sequential number of the next event batch, kept in the session. */
class IdGenerator(private val session: Session) {
    fun correlationId(): String = session.eventBatchId ?: renewCorrelationId()

    fun renewCorrelationId(): String = UUID.randomUUID().toString().also { session.eventBatchId = it }

    fun idempotencyKey(): Long = session.eventBatchSequentialId

    fun renewIdempotencyKey() {
        session.eventBatchSequentialId = session.eventBatchSequentialId + 1
    }
}
