/*
 * Keeps the launcher's in-memory item model in three stores: a slot array indexed by item id, a
 * workspace list kept in comparator order, and a list of secondary items. The constructor fills
 * all three from a snapshot through load. findItem picks a store by key type; for secondary items
 * it can fall back to the database, but only off the main thread, and for another type it asks the
 * item provider. Most accessors synchronize on the instance. getSortedItems builds a merged,
 * sorted list and caches it until invalidate clears it; none of the shown mutators clears that
 * cache, so callers must call invalidate after a change.
 */
package app.launcher.model;

import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Looper;

import bitpit.launcher.savesystem.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class LauncherModel implements ModelEventHandler, ModelCallbacks {

   public static final LauncherModelCompanion Companion = new LauncherModelCompanion();
   /**
    * Null means the cache is stale; getSortedItems rebuilds it on its next call and stores the
    * result here.
    */
   public ArrayList sortedItemsCache;
   /**
    * Indexed directly by the key id, so entries may be null; putSlot grows the array when an id
    * does not fit.
    */
   public ItemSlot[] itemSlots;
   public ArrayList workspaceItems;
   public ArrayList secondaryItems;
   public final LauncherConfig config;
   public final ItemFactory itemFactory;
   public final ItemLookup itemLookup;
   public final ItemProvider itemProvider;
   public final SettingsStore settings;
   public final UpdateScheduler updateScheduler;
   public final Database database;
   public final SharedPreferences prefs;
   public final IconLoader iconLoader;
   public final Object lock;
   public final RecentItemCache recentCache;
   public final ItemComparator comparator;
   public final PendingItems pendingItems;

   public LauncherModel(ItemsSnapshot state, LauncherConfig config, ItemFactory itemFactory, ItemLookup itemLookup,
         ItemProvider itemProvider, SettingsStore settings, UpdateScheduler updateScheduler, Database database,
         SharedPreferences prefs, IconLoader iconLoader, ModelDependencies dependencies) {
      this.config = config;
      this.itemFactory = itemFactory;
      this.itemLookup = itemLookup;
      this.itemProvider = itemProvider;
      this.settings = settings;
      this.updateScheduler = updateScheduler;
      this.database = database;
      this.prefs = prefs;
      this.iconLoader = iconLoader;
      this.lock = new Object();
      this.recentCache = new RecentItemCache(dependencies.cacheBacking, 30);
      this.comparator = new ItemComparator(18);
      this.pendingItems = new PendingItems();
      // load runs last because it uses config, settings, updateScheduler, itemFactory and
      // itemLookup, which must already be assigned.
      this.load(state);
   }

   public final synchronized void removeFromWorkspace(int id) {
      CollectionsKt.removeAll(this.workspaceItems, new IndexPredicate(id, 11));
   }

   /**
    * The lookup passes loadedOnly false, so an unloaded match still replaces the argument; the
    * given item is returned only when nothing matches.
    */
   public final LauncherItem resolveItem(LauncherItem item) {
      LauncherItem found = this.findItemSync(item.key, false);
      if(found == null) {
         return item;
      }

      return found;
   }

   @Override
   public final boolean accepts(ModelEvent event) {
      return true;
   }

   public final void load(ItemsSnapshot state) {
      int maxId = state.maxId;
      // The size is maxId + 1 so that index maxId is valid; every data.index must be at most
      // maxId.
      this.itemSlots = new ItemSlot[maxId + 1];
      SlotData[] slotData = state.slotData;
      int channelTotal = 0;

      for(SlotData data : slotData) {
         this.itemSlots[data.index] = new ItemSlot(data, this.config.slotSize, this.config.slotCount);
         int flags = data.flags;
         // counts slots with flag 0x10 set and none of the 0x300 bits
         if((flags & 16) == 16 && (flags & 768) == 0) {
            ++channelTotal;
         }
      }

      Long multiplier = this.settings.getLong("channel_multiplier");
      // A missing setting counts as a multiplier of 1, and the long is cast to int. With 3
      // matching slots and a multiplier of 2, the loop below schedules 6 events.
      int total = channelTotal * (multiplier != null ? (int)multiplier.longValue() : 1);

      for(int i = 0; i < total; ++i) {
         this.updateScheduler.schedule(ModelEvent.CHANNEL_VERSION, this);
      }

      ArrayList secondary = new ArrayList();
      for(SecondaryRecord record : state.secondaryRecords) {
         secondary.add(this.itemFactory.create(record));
      }

      // Both lists are replaced wholesale, not merged, so items from an earlier load are dropped.
      this.secondaryItems = secondary;
      ArrayList workspace = new ArrayList();
      for(WorkspaceRecord record : state.workspaceRecords) {
         workspace.add(new WorkspaceItem(record, this.itemLookup.source));
      }

      this.workspaceItems = workspace;
   }

   public final synchronized void invalidate() {
      this.sortedItemsCache = null;
   }

   /**
    * Type 0 indexes the slot array, type 1 scans the workspace for the first id match, type 2
    * scans the secondary list and then the database, and type 6 with a nonzero id asks the
    * provider. Any other type gives null. This method is not synchronized; findItemSync and
    * findItems add the lock.
    */
   public final LauncherItem findItem(ItemKey key, boolean loadedOnly) {
      int type = key.type;
      int id = key.id;
      LauncherItem item;
      if(type != 0) {
         if(type == 1) {
            Iterator iterator = this.workspaceItems.iterator();
            WorkspaceItem found = null;
            while(iterator.hasNext()) {
               WorkspaceItem candidate = (WorkspaceItem)iterator.next();
               if(candidate.key.id == id) {
                  found = candidate;
                  break;
               }
            }

            item = found;
         } else if(type == 2) {
            Iterator iterator = this.secondaryItems.iterator();
            SecondaryItem found = null;
            while(iterator.hasNext()) {
               SecondaryItem candidate = (SecondaryItem)iterator.next();
               if(candidate.key.id == id) {
                  found = candidate;
                  break;
               }
            }

            item = found;
            if(item == null) {
               Looper mainLooper = Looper.getMainLooper();
               // the database is never queried on the main thread
               if(Objects.equals(Looper.myLooper(), mainLooper)) {
                  item = null;
               } else {
                  ItemRow row;
                  try {
                     row = this.database.itemDao().queryById(id);
                  } catch (SQLException e) {
                     // A failed query is reported and then treated like a missing row, so the
                     // caller gets null rather than an exception.
                     ErrorReporter.report(e);
                     row = null;
                  }

                  if(row == null) {
                     item = null;
                  } else {
                     item = this.itemFactory.create(row);
                  }
               }
            }
         } else if(type == 6 && id != 0) {
            item = this.itemProvider.get(id);
         } else {
            item = null;
         }
      } else {
         if(id < this.itemSlots.length) {
            item = this.itemSlots[id];
         } else {
            item = null;
         }
      }

      // The loadedOnly flag only filters the result. For example, an unloaded slot is returned
      // when loadedOnly is false and gives null when it is true.
      return item != null && (item.isLoaded() || !loadedOnly) ? item : null;
   }

   public final synchronized ArrayList getItemsForUser(UserProfile user) {
      // Objects.equals lets a null user match slots whose user is also null.
      ArrayList result = new ArrayList(4);
      ItemSlot[] slots = this.itemSlots;
      int length = slots.length;

      for(int i = 0; i < length; ++i) {
         LauncherItem item = slots[i];
         if(item != null && Objects.equals(item.user, user)) {
            result.add(item);
         }
      }

      return result;
   }

   public final synchronized void removeSlot(int id) {
      // An id past the end of the array is ignored, so removing an unknown id does nothing.
      if(id < this.itemSlots.length) {
         this.itemSlots[id] = null;
      }
   }

   public final synchronized ArrayList getWorkspaceItems() {
      // Returns a copy, so callers can iterate it without holding the monitor while other threads
      // change the list.
      return new ArrayList(this.workspaceItems);
   }

   public final synchronized ArrayList getSecondaryItems() {
      return new ArrayList(this.secondaryItems);
   }

   public final Object loadInBackground(BackgroundTask task) {
      // Runs LoadTask on the IO dispatcher through withContext. The Object returned is either the
      // result or the coroutine suspension marker.
      return BuildersKt.withContext(Dispatchers.getIO(), new LoadTask(this, null), task);
   }

   public final synchronized void putSlot(ItemSlot slot) {
      int id = slot.key.id;
      if(id >= this.itemSlots.length) {
         // Grows past the id, not just to it. For example, id 50 with length 40 gives a new length
         // of 61, and the new entries are null.
         this.itemSlots = Arrays.copyOf(this.itemSlots, id + 11);
      }

      this.itemSlots[id] = slot;
   }

   public final synchronized void putWorkspaceItem(WorkspaceItem item) {
      // Binary search needs workspaceItems to be in comparator order already. A match replaces the
      // item that compares equal, so the list never holds two items in the same position.
      int index = Collections.binarySearch(this.workspaceItems, item, this.comparator);
      if(index >= 0) {
         this.workspaceItems.set(index, item);
      } else {
         // A negative result encodes the insertion point as -(point + 1), so -3 gives 2.
         this.workspaceItems.add(-(index + 1), item);
      }
   }

   public final synchronized ItemSlot getSlot(int id, boolean loadedOnly) {
      ItemSlot slot;
      if(id >= this.itemSlots.length) {
         slot = null;
      } else {
         slot = this.itemSlots[id];
      }

      // Applies the same loadedOnly filter as findItem, so an unloaded slot gives null only when
      // loadedOnly is true.
      return slot != null && (slot.isLoaded() || !loadedOnly) ? slot : null;
   }

   @Override
   public final HashResult computeHash(ModelEvent event, MultiTypeHolder holder) {
      StringBuilder builder = new StringBuilder();

      // Only the first 30 slots are hashed; empty ones are skipped.
      for(ItemSlot slot : CollectionsKt.take(ArraysKt.asList(this.itemSlots), 30)) {
         if(slot == null) {
            continue;
         }
         builder.append(slot.data.hashCode());
         builder.append(Math.abs(slot.user.id.hashCode()));
         builder.append(Math.abs(slot.session.hashCode()));
      }

      HashState state = new HashState(3);
      return HashHelper.mix((HashHelper)holder.tertiary, holder, 0, builder, 0, 0, state, 234);
   }

   /**
    * Entries are added in this order: slots, then workspace items, then database rows. A later
    * entry with the same key replaces the earlier value but keeps the key's first position in the
    * LinkedHashMap.
    */
   public final synchronized LinkedHashMap getItemsById() {
      LinkedHashMap map = new LinkedHashMap();
      ItemSlot[] slots = this.itemSlots;
      int length = slots.length;

      for(int i = 0; i < length; ++i) {
         LauncherItem item = slots[i];
         if(item != null) {
            map.put(item.key, item);
         }
      }

      Iterator iterator = this.workspaceItems.iterator();

      while(iterator.hasNext()) {
         LauncherItem item = (WorkspaceItem)iterator.next();
         map.put(item.key, item);
      }

      // This database query runs while the monitor is held and on whatever thread calls the
      // method, including the main thread.
      ItemDao dao = this.database.itemDao();
      DaoQuery query = new DaoQuery(19, dao);

      for(ItemRow row : Queries.query(dao.db, true, false, query)) {
         LauncherItem item = this.itemFactory.create(row);
         map.put(item.key, item);
      }

      return map;
   }

   /**
    * Keys that match nothing are skipped, so the result can be shorter than keys. A type-2
    * database fallback inside findItem runs while the lock is held.
    */
   public final synchronized ArrayList findItems(List keys, boolean loadedOnly) {
      ArrayList found = new ArrayList();

      for(ItemKey key : (List<ItemKey>)keys) {
         LauncherItem item = this.findItem(key, loadedOnly);
         if(item != null) {
            found.add(item);
         }
      }

      return found;
   }

   public final Object loadItem(int id, LoadCallback callback, TaskContinuation continuation) {
      return new LoadItemTask(20, this).run(id, callback, continuation);
   }

   public final synchronized ArrayList getVisibleSlots() {
      ItemSlot[] slots = this.itemSlots;
      ArrayList visible = new ArrayList();
      int length = slots.length;

      for(int i = 0; i < length; ++i) {
         ItemSlot slot = slots[i];
         // A slot is kept only if it is loaded and its session id differs from Users.current.
         if(slot != null && slot.isLoaded() && !Objects.equals(slot.session.id, Users.current)) {
            visible.add(slot);
         }
      }

      return visible;
   }

   public final synchronized LauncherItem findItemSync(ItemKey key, boolean loadedOnly) {
      return this.findItem(key, loadedOnly);
   }

   public final synchronized void removeSecondaryItem(int id) {
      CollectionsKt.removeAll(this.secondaryItems, new IndexPredicate(id, 10));
   }

   public final synchronized List getSortedItems() {
      ArrayList cached = this.sortedItemsCache;
      if(cached != null) {
         // Returns the cached list itself, not a copy, so a caller that changes it also changes
         // the cache.
         return cached;
      }

      // Both calls are synchronized on this same instance; the lock is reentrant, so they run
      // without blocking here.
      ArrayList visible = this.getVisibleSlots();
      ArrayList secondary = this.getSecondaryItems();
      ArrayList sorted = new ArrayList(visible.size() + secondary.size());
      sorted.addAll(visible);

      for(SecondaryItem item : (ArrayList<SecondaryItem>)secondary) {
         // Disabled secondary items are left out of the sorted list.
         if(item.isEnabled()) {
            sorted.add(item);
         }
      }

      // Smart ordering is used when the preference is missing.
      Collections.sort(sorted,
            this.prefs.getBoolean("bitpit.launcher.key.SMART_SORT", true)
            ? LauncherItem.smartOrder : LauncherItem.defaultOrder);
      this.sortedItemsCache = sorted;
      return sorted;
   }
}
