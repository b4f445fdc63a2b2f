package app.launcher.model

import android.content.SharedPreferences

class LauncherConfig(@JvmField val slotSize: Int, @JvmField val slotCount: Int)

/** Resolves workspace records; [source] is the user they belong to. */
class ItemLookup(@JvmField val source: UserProfile)

/** Items of key type 6, by id. */
class ItemProvider : HashMap<Int, LauncherItem>()

/** Makes secondary items of [user] from the snapshot's records and the database's rows. */
class ItemFactory(private val user: UserProfile) {
    fun create(record: SecondaryRecord) = SecondaryItem(record.id, user, record.label, record.enabled)
}

class SettingsStore(private val prefs: SharedPreferences) {
    fun getLong(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0) else null
}

class IconLoader

class ModelDependencies(@JvmField val cacheBacking: MutableMap<ItemKey, LauncherItem>)

class RecentItemCache(backing: MutableMap<ItemKey, LauncherItem>, capacity: Int)

class PendingItems

class LauncherModelCompanion
