/*
 * Tests LauncherModel against a real app Database, shared preferences and an UpdateScheduler whose
 * hash results are counted. The fixture model holds four slots, two secondary rows and two
 * workspace rows. The tests look items up by keys that pair a kind with an id, edit slots and
 * lists, check the cached sorted list and how a preference changes it, count the hashes made on
 * load, and wait for background loads through a latch. The start test runs MainActivity and reads
 * the text shown in its list and its colour grid.
 */
package app.launcher.model;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import bitpit.launcher.MainActivity;
import bitpit.launcher.R;
import bitpit.launcher.StartMain;
import bitpit.launcher.savesystem.Database;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final Database database = new Database(context);
    private final UserProfile user = new UserProfile(0);
    private final UpdateScheduler scheduler = new UpdateScheduler(new HashHelper("SHA-256"));
    private final ItemProvider provider = new ItemProvider();

    // Slots 0-1 count for the channel (flag 0x10), slots 2 (0) and 3 (0x110) not; slot 2 is unloaded, slot 3's session current.
    private LauncherModel model() {
        SlotData[] slots = {new SlotData(0, 16, "zeta", user, user), new SlotData(1, 16, "Alpha", user, user),
            new SlotData(2, 0, null, user, user), new SlotData(3, 272, "Hidden", user, new UserProfile(Users.current))};
        // The snapshot's first argument is the highest slot index, 3 for four slots. Secondary
        // records hold id, label and an enabled flag. Workspace records hold id, an ordering value
        // and a label.
        return new LauncherModel(new ItemsSnapshot(3, slots,
                List.of(new SecondaryRecord(5, "beta", true), new SecondaryRecord(6, "Off", false)),
                List.of(new WorkspaceRecord(1, 2, "W1"), new WorkspaceRecord(2, 5, "W2"))),
            new LauncherConfig(48, 4), new ItemFactory(user), new ItemLookup(user), provider, new SettingsStore(prefs),
            scheduler, database, prefs, new IconLoader(), new ModelDependencies(new HashMap<>()));
    }

    private void insertRow(int id, String label) {
        // Writes an enabled row straight into the items table; the model reads it from there.
        database.getWritableDatabase().execSQL("INSERT INTO items VALUES (?, ?, 1)", new Object[] {id, label});
    }

    private static List<String> labels(List<?> items) {
        return items.stream().map(item -> ((LauncherItem) item).label).collect(Collectors.toList());
    }

    @Test
    public void startListsSortedAppsAndRowsAndOneSwatchPerColour() {
        // With a Clock app and a diary row added, the list shows both beside the Launcher entry in
        // case-insensitive order: C, d, L.
        StartMain.addApp("org.example.clock", "Clock");
        insertRow(7, "diary");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of("Clock", "diary", "Launcher"), StartMain.texts(activity.findViewById(R.id.item_list)));
        // One swatch for each of the five colour options that MainActivity builds.
        assertEquals(5, StartMain.texts(activity.findViewById(R.id.color_grid)).size());
    }

    @Test
    public void findsItemsByKey() {
        LauncherModel model = model();
        LauncherItem provided = new SecondaryItem(9, user, "provided", true);
        provider.put(9, provided);
        insertRow(7, "Gamma");
        // Kind 0 reads slots, so (0, 1) is the slot labelled Alpha.
        assertEquals("Alpha", model.findItem(new ItemKey(0, 1), true).label);
        // Index 4 is past the last slot, 3.
        assertNull(model.getSlot(4, false));
        // Slot 2 exists but has no label, so no item is found for it even though the slot is
        // returned.
        assertNull(model.findItem(new ItemKey(0, 2), true));
        assertNotNull(model.getSlot(2, false));
        // Kind 1 finds workspace records by id: 2 is W2.
        assertEquals("W2", model.findItemSync(new ItemKey(1, 2), true).label);
        // Results keep the order of the keys: (2, 5) is secondary record 5, and (6, 9) is answered
        // by the provider entry put above.
        assertEquals(List.of("beta", "provided"), labels(model.findItems(List.of(new ItemKey(2, 5), new ItemKey(6, 9)), true)));
        // the row is only read off the main thread (see loadsInBackground)
        assertNull(model.findItem(new ItemKey(2, 7), false));
        // The map from getItemsById does contain the row's key.
        assertTrue(model.getItemsById().containsKey(new ItemKey(2, 7)));
        assertEquals(4, model.getItemsForUser(user).size());
        // resolveItem swaps in the model's own item with the same id, so the stale label becomes
        // beta. An id the model lacks gives back the argument itself.
        assertEquals("beta", model.resolveItem(new SecondaryItem(5, user, "stale", true)).label);
        LauncherItem missing = new SecondaryItem(8, user, "missing", true);
        assertSame(missing, model.resolveItem(missing));
    }

    @Test
    public void editsSlotsAndLists() {
        LauncherModel model = model();
        // Putting a slot at index 40 grows the slot array to 51 entries.
        model.putSlot(new ItemSlot(new SlotData(40, 0, "Far", user, user), 48, 4));
        assertEquals(51, model.itemSlots.length);
        model.removeSlot(40);
        assertNull(model.getSlot(40, false));
        model.putWorkspaceItem(new WorkspaceItem(new WorkspaceRecord(3, 4, "W3"), user));
        model.putWorkspaceItem(new WorkspaceItem(new WorkspaceRecord(4, 2, "W4"), user));
        // Workspace items are ordered by their second field, ascending: W4 (2), W3 (4), W2 (5).
        assertEquals(List.of("W4", "W3", "W2"), labels(model.getWorkspaceItems()));
        model.removeFromWorkspace(3);
        model.removeSecondaryItem(5);
        assertEquals(List.of("W4", "W2"), labels(model.getWorkspaceItems()));
        // With secondary 5 removed, the disabled Off row remains, so this list keeps disabled
        // items.
        assertEquals(List.of("Off"), labels(model.getSecondaryItems()));
    }

    @Test
    public void sortsVisibleItemsAndCachesUntilInvalidated() {
        LauncherModel model = model();
        List<?> sorted = model.getSortedItems();
        // The unlabelled slot 2, the flagged slot 3 and the disabled Off row are left out, and
        // case is ignored.
        assertEquals(List.of("Alpha", "beta", "zeta"), labels(sorted));
        prefs.edit().putBoolean("bitpit.launcher.key.SMART_SORT", false).commit();
        // The sorted list is cached, so the preference change shows only after invalidate.
        assertSame(sorted, model.getSortedItems());
        model.invalidate();
        // With smart sort off, the slots come in index order, followed by the secondary item.
        assertEquals(List.of("zeta", "Alpha", "beta"), labels(model.getSortedItems()));
    }

    @Test
    public void loadHashesTheFirstSlotsOncePerChannelUnit() {
        LauncherModel model = model();
        // Loading the fixture made two hashes, one for each of the two counting slots.
        assertEquals(2, scheduler.results.size());
        prefs.edit().putLong("channel_multiplier", 2).commit();
        model();
        // With channel_multiplier at 2, the second load adds four hashes, six in all.
        assertEquals(6, scheduler.results.size());
        // The last hash of the second load matches the first of the first load, so the same slot
        // data hashes alike.
        assertEquals(scheduler.results.get(0), scheduler.results.get(5));
        // Replacing slot 0 changes its data, so a fresh channel-version hash differs from the
        // first load's.
        model.putSlot(new ItemSlot(new SlotData(0, 0, "other", user, user), 48, 4));
        MultiTypeHolder holder = new MultiTypeHolder(null, null, new HashHelper("SHA-256"), 3, false);
        assertNotEquals(scheduler.results.get(0), model.computeHash(ModelEvent.CHANNEL_VERSION, holder));
        model.removeSlot(1);
        // A hash is still produced after slot 1 is removed.
        assertNotNull(model.computeHash(ModelEvent.CHANNEL_VERSION, holder));
    }

    @Test
    public void loadsInBackground() throws Exception {
        LauncherModel model = model();
        insertRow(7, "Gamma");
        Waiter all = new Waiter();
        // Whether loadInBackground returns the map at once or resumes the waiter, the map holds
        // the row inserted above.
        assertTrue(((Map<?, ?>) all.await(model.loadInBackground(all))).containsKey(new ItemKey(2, 7)));
        Waiter one = new Waiter();
        LauncherItem[] loaded = new LauncherItem[1];
        // loadItem hands the loaded row to the callback; await waits only if the call suspended.
        one.await(model.loadItem(7, item -> loaded[0] = item, one));
        assertEquals("Gamma", loaded[0].label);
    }

    /**
     * Serves as both the task and its continuation: resumeWith stores the result and opens the
     * latch that await blocks on.
     */
    static class Waiter implements BackgroundTask, TaskContinuation {
        final CountDownLatch done = new CountDownLatch(1);
        Object result;

        @Override
        public CoroutineContext getContext() {
            // The empty context carries no dispatcher, so the resume runs on whichever thread
            // delivers it.
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
            done.countDown();
        }

        // A suspend call that finished before suspending returns its result instead of resuming.
        Object await(Object returned) throws InterruptedException {
            if (returned != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return returned;
            }
            // Fails after five seconds instead of hanging if no result arrives.
            assertTrue(done.await(5, SECONDS));
            return result;
        }
    }
}
