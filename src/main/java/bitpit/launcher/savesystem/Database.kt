package bitpit.launcher.savesystem

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.launcher.model.ItemDao

/** The app's own database: the items table that ItemRow rows come from. */
class Database(context: Context) : SQLiteOpenHelper(context, "launcher.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE items (id INTEGER PRIMARY KEY, label TEXT NOT NULL, enabled INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun itemDao() = ItemDao(this)
}
