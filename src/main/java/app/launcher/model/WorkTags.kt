package app.launcher.model

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.WorkTag
import java.util.TreeMap

typealias SqlDatabase = RoomDatabase
typealias WorkTagEntry = WorkTag
typealias RoomQueries = RoomSQLiteQuery
typealias DbUtils = DBUtil

/** Inserts work tags; a tag already stored for the same work is left as it is. */
class RowInserter(db: SqlDatabase, kind: Int) : EntityInsertionAdapter<WorkTagEntry>(db) {
    override fun createQuery() = "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)"

    override fun bind(statement: SupportSQLiteStatement, entry: WorkTagEntry) {
        statement.bindString(1, entry.tag)
        statement.bindString(2, entry.workSpecId)
    }
}

class SharedStatement(db: SqlDatabase, kind: Int)

object RoomQuery {
    /** Room's pool of released queries, which Room keeps package-private. */
    val queryPool = RoomSQLiteQuery::class.java.getDeclaredField("sQueryPool")
        .apply { isAccessible = true }.get(null) as TreeMap<*, *>
}
