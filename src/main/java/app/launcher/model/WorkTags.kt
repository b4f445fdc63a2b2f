package app.launcher.model

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.work.impl.model.WorkTag

/** Inserts work tags; a tag already stored for the same work is left as it is. */
class RowInserter(db: RoomDatabase, kind: Int) : EntityInsertionAdapter<WorkTag>(db) {
    override fun createQuery() = "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)"

    /**
     * Indexes are 1-based and follow the column list in createQuery: tag first, then work_spec_id.
     */
    override fun bind(statement: SupportSQLiteStatement, entry: WorkTag) {
        statement.bindString(1, entry.tag)
        statement.bindString(2, entry.workSpecId)
    }
}

class SharedStatement(db: RoomDatabase, kind: Int)
