// Stand-in for LitePal's LitePalSupport, written for this project: the base of stored classes.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** The row id; 0 until saved. */
    @Transient
    internal var baseObjId: Long = 0

    /** Inserts the object, or updates its row when it is already stored. */
    fun save(): Boolean = synchronized(LitePal) {
        val db = LitePal.db(javaClass)
        val table = "\"${LitePal.table(javaClass)}\""
        val values = LitePal.toValues(this)
        if (baseObjId > 0 && db.update(table, values, "id = ?", arrayOf(baseObjId.toString())) > 0) return true
        val id = db.insert(table, null, values)
        if (id < 0) return false
        baseObjId = id
        LitePal.idField(javaClass)?.let { f ->
            f.set(this, if (f.type == Int::class.javaPrimitiveType || f.type == Int::class.javaObjectType) id.toInt() else id)
        }
        true
    }

    /** Updates every row matching [conditions] (a where clause with ? marks, then its values); saves when none does. */
    fun saveOrUpdate(vararg conditions: String): Boolean = synchronized(LitePal) {
        if (conditions.isEmpty()) return save()
        val db = LitePal.db(javaClass)
        val updated = db.update("\"${LitePal.table(javaClass)}\"", LitePal.toValues(this), conditions[0], conditions.drop(1).toTypedArray())
        if (updated > 0) true else save()
    }
}
