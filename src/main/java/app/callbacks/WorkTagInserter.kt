/*
 * Inserts one WorkTag row per tag for a work spec through the given DAO; addTags forwards to
 * insertTags, and an empty set inserts nothing.
 */
package app.callbacks

import androidx.work.impl.model.WorkTag
import androidx.work.impl.model.WorkTagDao

object WorkTagInserter {

    @JvmStatic
    fun addTags(dao: WorkTagDao, workSpecId: String, tags: Set<String>) {
        insertTags(dao, workSpecId, tags)
    }

    @JvmStatic
    fun insertTags(dao: WorkTagDao, workSpecId: String, tags: Set<String>) {
        for (tag in tags) {
            dao.insert(WorkTag(tag, workSpecId))
        }
    }
}
