/*
 * Declares how a finished image result reaches its target; NONE is the no-animation default.
 */
package transition

import request.ImageResult

interface Transition {

    suspend fun transition(
        target: TransitionTarget,
        result: ImageResult
    )

    companion object {
        @JvmField val NONE: Transition = NoneTransition
    }
}
