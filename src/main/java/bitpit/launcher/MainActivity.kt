/*
 * Builds the launcher's start screen. On create it turns each launcher activity on the device into
 * a slot, reads item rows from the app's database, and hands both to a LauncherModel whose sorted
 * labels fill a RecyclerView. It then builds a colour grid from five options and the theme colour
 * saved in shared preferences. onDestroy cancels the coroutine scope given to the grid and closes
 * the database.
 */
package bitpit.launcher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.launcher.model.*
import bitpit.launcher.savesystem.Database
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/** The start: the model's sorted items from the device's apps and the database, and the theme colour grid. */
class MainActivity : Activity() {
    /**
     * Given to the colour grid and cancelled in onDestroy, so coroutines launched in it stop with
     * the activity.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Set in onCreate and closed in onDestroy, so it must not be used outside that span.
     */
    private lateinit var database: Database

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        database = Database(this)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Android's user id is the uid divided by the per-user range
        val user = UserProfile(Process.myUid() / 100000)
        // Activities that answer MAIN with the LAUNCHER category, the ones a home screen lists.
        val apps = packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
        // A slot's id is its position in the query result, so ids run from 0 to size - 1; the same
        // user fills both user fields.
        val slots = apps.mapIndexed { index, app ->
            SlotData(index, app.activityInfo.applicationInfo.flags, app.loadLabel(packageManager).toString(), user, user)
        }
        val rows = Queries.query(database, true, false, DaoQuery(0, database.itemDao()))
        // The snapshot takes the highest slot index and the config takes the slot count: with
        // three apps these are 2 and 3.
        val model = LauncherModel(
            ItemsSnapshot(slots.size - 1, slots.toTypedArray(), rows, emptyList()), LauncherConfig(48, slots.size),
            ItemFactory(user), ItemLookup(user), ItemProvider(), SettingsStore(prefs), UpdateScheduler(HashHelper("SHA-256")),
            database, prefs, IconLoader(), ModelDependencies(HashMap())
        )
        // Labels are read once, so the list below shows a snapshot that later model changes do not
        // reach; an item that is not a LauncherItem would throw ClassCastException here.
        val labels = model.sortedItems.map { (it as LauncherItem).label }
        val list = requireViewById<RecyclerView>(R.id.item_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = labels.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = labels[position]
            }
        }
        val settings = ThemeSettings(prefs)
        // toInt() turns each unsigned ARGB literal into the signed Int that colours use.
        val options = arrayListOf<Any?>(
            ColorOption(0, "Default"), ColorOption(0xFFE53935.toInt(), "Red"), ColorOption(0xFF43A047.toInt(), "Green"),
            ColorOption(0xFF1E88E5.toInt(), "Blue"), ColorOption(0xFFFDD835.toInt(), "Yellow")
        )
        // holo_blue_dark is the colour drawn for option 0, and IntBox holds the selection, seeded
        // from the saved theme colour.
        MultiTypeHolder.buildColorGrid(
            LinkedHashMap(), ArrayList(), getColor(android.R.color.holo_blue_dark), IntBox(settings.color), settings,
            MultiTypeHolder(0), requireViewById(R.id.color_grid), options, scope
        )
    }

    override fun onDestroy() {
        scope.cancel()
        database.close()
        super.onDestroy()
    }
}
