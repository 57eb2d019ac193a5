/*
 * Offers a static migration hook whose body leaves both arguments untouched.
 */
package app.callbacks

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

object MigrationHelper {
    @JvmStatic
    fun checkMigration(spec: AutoMigrationSpec, db: SupportSQLiteDatabase) {
    }
}
