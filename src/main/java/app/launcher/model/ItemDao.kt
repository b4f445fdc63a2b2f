package app.launcher.model

import android.database.Cursor
import bitpit.launcher.savesystem.Database
import java.util.concurrent.Callable

class ItemDao(@JvmField val db: Database) {
    fun queryById(id: Int): ItemRow? =
        db.readableDatabase.rawQuery("SELECT id, label, enabled FROM items WHERE id = ?", arrayOf(id.toString()))
            .use { readRows(it).firstOrNull() }
}

internal fun readRows(cursor: Cursor): List<ItemRow> {
    val rows = ArrayList<ItemRow>()
    while (cursor.moveToNext()) {
        rows.add(ItemRow(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) != 0))
    }
    return rows
}

/** Reads all rows of the items table; kind only tells the call sites apart. */
class DaoQuery(kind: Int, private val dao: ItemDao) : Callable<List<ItemRow>> {
    override fun call() = dao.db.readableDatabase.rawQuery("SELECT id, label, enabled FROM items", null).use(::readRows)
}

object Queries {
    @JvmStatic
    fun query(db: Database, readOnly: Boolean, inTransaction: Boolean, query: DaoQuery): List<ItemRow> {
        if (!inTransaction) {
            return query.call()
        }
        val sqlite = if (readOnly) db.readableDatabase else db.writableDatabase
        sqlite.beginTransaction()
        try {
            return query.call().also { sqlite.setTransactionSuccessful() }
        } finally {
            sqlite.endTransaction()
        }
    }
}
