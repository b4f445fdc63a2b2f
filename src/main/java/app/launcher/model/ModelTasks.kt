package app.launcher.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/** The continuation a Java caller hands to loadInBackground. */
interface BackgroundTask : Continuation<Any?>

/** The continuation a Java caller hands to loadItem. */
interface TaskContinuation : Continuation<Any?>

fun interface LoadCallback {
    fun onLoaded(item: LauncherItem?)
}

/** Reads every item by key, the database's rows included. */
class LoadTask(private val model: LauncherModel, completion: Continuation<*>?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = model.getItemsById()
}

/** Finds a secondary item off the main thread, so a database row counts, and hands it to the callback. */
class LoadItemTask(kind: Int, private val model: LauncherModel) {
    suspend fun run(id: Int, callback: LoadCallback) {
        val item = withContext(Dispatchers.IO) { model.findItemSync(ItemKey(2, id), false) }
        callback.onLoaded(item)
    }
}
