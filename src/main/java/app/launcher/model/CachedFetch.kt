package app.launcher.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

// Reads the file a path names, off the calling thread
class ResourceFetcher {
    suspend fun fetch(path: String) = withContext(Dispatchers.IO) { FetchResult(File(path).readBytes()) }
}

class FetchConfig

data class ResourceKey(val source: File)

class FetchResult(val bytes: ByteArray)
