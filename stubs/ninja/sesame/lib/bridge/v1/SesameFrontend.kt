// Stand-in for the search app's bridge (another program): it answers each search from the request alone
package ninja.sesame.lib.bridge.v1

object SesameFrontend {
    fun search(query: String, offset: Int, limit: Int, includeApps: Boolean, filter: Any?, maxPerSource: Int) =
        SearchResults(query, offset, limit)
}
