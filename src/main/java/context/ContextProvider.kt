package context

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** Where the store's work runs. */
class ContextProvider {
    fun context(): CoroutineContext = Dispatchers.IO
}
