package app.launcher.model

// kind only tells the model's call sites apart, here and in IndexPredicate.
/** Orders workspace items by position. */
class ItemComparator(kind: Int) : Comparator<WorkspaceItem> {
    override fun compare(first: WorkspaceItem, second: WorkspaceItem) = first.position.compareTo(second.position)
}

class IndexPredicate(private val id: Int, kind: Int) : (LauncherItem) -> Boolean {
    override fun invoke(item: LauncherItem) = item.key.id == id
}
