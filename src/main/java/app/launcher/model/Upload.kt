package app.launcher.model

import android.content.Context
import java.io.IOException

interface ResponseCallback {
    fun onResponse(url: String?, status: Int, error: IOException?, body: ByteArray?, headers: Map<*, *>?)
}

// Keeps each answer to an upload with the app id and the batch it was for
open class UploadClient {
    val results = ArrayList<UploadResult>()

    fun onUploadResult(sent: Boolean, status: Int, error: IOException?, body: ByteArray?, appId: String?, batch: ArrayList<*>?) {
        results.add(UploadResult(appId, batch, status, error, body))
    }
}

class UploadResult(val appId: String?, val batch: List<*>?, val status: Int, val error: IOException?, val body: ByteArray?)

class UploaderClient(val store: EventStore, val context: Context) : UploadClient()

class EventStore

class SchedulerConfig

fun interface InstanceProvider {
    fun get(): Any
}

interface ContextProvider {
    val holder: Any
}

class AppContextHolder(val context: Context)
