// Stand-in for the search app's result page: the query and the window of results it was asked for
package ninja.sesame.lib.bridge.v1

class SearchResults(val query: String, val offset: Int, val limit: Int)
