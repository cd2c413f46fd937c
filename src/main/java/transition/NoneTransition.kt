package transition

import request.ErrorResult
import request.ImageResult
import request.SuccessResult

/** Hands the result's drawable straight to the target, without any animation. */
internal object NoneTransition : Transition {

    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        // A SuccessResult goes to onSuccess and an ErrorResult to onError; the drawable is passed
        // unchanged.
        when (result) {
            is SuccessResult -> target.onSuccess(result.drawable)
            is ErrorResult -> target.onError(result.drawable)
        }
    }

    override fun toString() = "coil.transition.NoneTransition"
}
