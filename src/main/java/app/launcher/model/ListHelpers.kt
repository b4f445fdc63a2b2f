package app.launcher.model

import java.util.Collections

// kind only tells the model's call sites apart, here and in IndexPredicate.
/** Orders workspace items by position. */
class ItemComparator(kind: Int) : Comparator<WorkspaceItem> {
    override fun compare(first: WorkspaceItem, second: WorkspaceItem) = first.position.compareTo(second.position)
}

class IndexPredicate(private val id: Int, kind: Int) : (LauncherItem) -> Boolean {
    override fun invoke(item: LauncherItem) = item.key.id == id
}

object CollectionUtils {
    @JvmStatic
    fun <T> removeIf(list: MutableList<T>, predicate: (T) -> Boolean, removeMatching: Boolean) =
        list.removeAll { predicate(it) == removeMatching }
}

object ListOps {
    @JvmStatic
    fun <T> take(list: List<T>, count: Int) = list.take(count)
}

object ArrayViews {
    @JvmStatic
    fun <T> asList(array: Array<T>) = array.asList()
}

object ListSearch {
    @JvmStatic
    fun <T> binarySearch(list: List<T>, item: T, comparator: Comparator<in T>) =
        Collections.binarySearch(list, item, comparator)
}
