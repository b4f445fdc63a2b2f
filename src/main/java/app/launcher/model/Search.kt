package app.launcher.model

interface SearchBackend {
    fun isEnabled(): Boolean
    fun isConnected(): Boolean
}

// The search app as a backend: the user turns it on, and it is connected while the app is bound
class SesameSearchBackend(var enabled: Boolean, var connected: Boolean) : SearchBackend {
    override fun isEnabled() = enabled

    override fun isConnected() = connected
}

object SearchQueries {
    fun normalize(query: String) = query.trim().lowercase()

    // A query with no letter or digit matches nothing worth asking the search app for
    fun isTrivial(query: String) = query.none { it.isLetterOrDigit() }
}
