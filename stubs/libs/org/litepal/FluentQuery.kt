// Stand-in for LitePal's FluentQuery, written for this project.
package org.litepal

class FluentQuery internal constructor(private val conditions: Array<out String>) {

    /** The first stored row matching the conditions, oldest first; null when none does. */
    fun <T> findFirst(modelClass: Class<T>): T? = synchronized(LitePal) {
        LitePal.db(modelClass).query(
            "\"${LitePal.table(modelClass)}\"", null, conditions.firstOrNull(),
            conditions.drop(1).toTypedArray(), null, null, "id", "1"
        ).use { c -> if (c.moveToFirst()) LitePal.fromCursor(modelClass, c) else null }
    }
}
