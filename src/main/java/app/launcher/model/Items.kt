package app.launcher.model

import java.text.Collator

/** A launcher entry; [key] type 0 is a slot, 1 a workspace item, 2 a secondary item, 6 a provided one. */
abstract class LauncherItem(@JvmField val key: ItemKey, @JvmField val user: UserProfile, @JvmField val label: String?) {
    fun isLoaded() = label != null

    companion object {
        // Labels as people read them: case and accents count only on ties.
        @JvmField
        val smartOrder: Comparator<LauncherItem> = compareBy(Collator.getInstance()) { it.label }
        // The items' own order: by key type, then id.
        @JvmField
        val defaultOrder: Comparator<LauncherItem> = compareBy({ it.key.type }, { it.key.id })
    }
}

data class ItemKey(@JvmField val type: Int, @JvmField val id: Int)

/** An Android user; [id] is the user id (boxed, since callers hash it). */
data class UserProfile(@JvmField val id: Int?)

object Users {
    // Android's pseudo user id for "the current user" (UserHandle.USER_CURRENT): a slot whose
    // session is bound to it has no real user yet.
    @JvmField
    val current: Int? = -2
}

/** One launchable app: its slot [index], [flags], [label] (null until loaded) and users. */
data class SlotData(
    @JvmField val index: Int, @JvmField val flags: Int, @JvmField val label: String?,
    @JvmField val user: UserProfile, @JvmField val session: UserProfile
)

// slotSize and slotCount are the grid's geometry; the model doesn't use them.
class ItemSlot(@JvmField val data: SlotData, slotSize: Int, slotCount: Int) :
    LauncherItem(ItemKey(0, data.index), data.user, data.label) {
    @JvmField
    val session = data.session
}

open class SecondaryRecord(@JvmField val id: Int, @JvmField val label: String, @JvmField val enabled: Boolean)

/** A row of the database's items table. */
class ItemRow(id: Int, label: String, enabled: Boolean) : SecondaryRecord(id, label, enabled)

class SecondaryItem(id: Int, user: UserProfile, label: String, val isEnabled: Boolean) :
    LauncherItem(ItemKey(2, id), user, label)

class WorkspaceRecord(@JvmField val id: Int, @JvmField val position: Int, @JvmField val label: String)

class WorkspaceItem(record: WorkspaceRecord, source: UserProfile) : LauncherItem(ItemKey(1, record.id), source, record.label) {
    @JvmField
    val position = record.position
}

class ItemsSnapshot(
    @JvmField val maxId: Int, @JvmField val slotData: Array<SlotData>,
    @JvmField val secondaryRecords: List<SecondaryRecord>, @JvmField val workspaceRecords: List<WorkspaceRecord>
)
