// Stand-in for LitePal, written for this project: objects kept in Android's SQLite, a table per class, a column per field.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils
import org.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object LitePal {
    private var appContext: Context? = null
    private var helper: SQLiteOpenHelper? = null
    private val tables = HashSet<Class<*>>()

    /** Called once by the Application; without it the utilcode Application is used. */
    @JvmStatic
    fun initialize(context: Context) = synchronized(this) {
        // A new Application gets its own database.
        if (appContext !== context.applicationContext) {
            helper = null
            tables.clear()
        }
        appContext = context.applicationContext
    }

    /** [conditions]: a where clause with ? marks, then its values. */
    @JvmStatic
    fun where(vararg conditions: String) = FluentQuery(conditions)

    @JvmStatic
    fun deleteAll(modelClass: Class<*>, vararg conditions: String): Int = synchronized(this) {
        db(modelClass).delete("\"${table(modelClass)}\"", conditions.firstOrNull(), conditions.drop(1).toTypedArray())
    }

    @Synchronized
    internal fun db(modelClass: Class<*>): SQLiteDatabase {
        val h = helper ?: object : SQLiteOpenHelper(appContext ?: Utils.getApp(), "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { helper = it }
        val db = h.writableDatabase
        if (tables.add(modelClass)) {
            val table = table(modelClass)
            db.execSQL("CREATE TABLE IF NOT EXISTS \"$table\" (id INTEGER PRIMARY KEY AUTOINCREMENT)")
            val existing = HashSet<String>()
            db.rawQuery("PRAGMA table_info(\"$table\")", null).use { c ->
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")).lowercase())
            }
            for (f in fields(modelClass)) {
                if (f.name.lowercase() !in existing) db.execSQL("ALTER TABLE \"$table\" ADD COLUMN \"${f.name}\" ${sqlType(f.type)}")
            }
        }
        return db
    }

    internal fun table(modelClass: Class<*>): String = modelClass.simpleName

    /** The stored fields: those of the class and its parents below LitePalSupport, id excepted. */
    internal fun fields(modelClass: Class<*>): List<Field> {
        val out = ArrayList<Field>()
        var c: Class<*>? = modelClass
        while (c != null && c != LitePalSupport::class.java && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers) || f.isSynthetic) continue
                if (f.name.equals("id", true) || sqlType(f.type).isEmpty()) continue
                f.isAccessible = true
                out.add(f)
            }
            c = c.superclass
        }
        return out
    }

    /** The class's own id field, when it declares one. */
    internal fun idField(modelClass: Class<*>): Field? {
        var c: Class<*>? = modelClass
        while (c != null && c != LitePalSupport::class.java) {
            c.declaredFields.firstOrNull { it.name.equals("id", true) && !Modifier.isStatic(it.modifiers) }
                ?.let { it.isAccessible = true; return it }
            c = c.superclass
        }
        return null
    }

    private fun sqlType(type: Class<*>): String = when (type) {
        Int::class.javaPrimitiveType, Int::class.javaObjectType, Long::class.javaPrimitiveType, Long::class.javaObjectType,
        Short::class.javaPrimitiveType, Short::class.javaObjectType, Byte::class.javaPrimitiveType, Byte::class.javaObjectType,
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> "INTEGER"
        Float::class.javaPrimitiveType, Float::class.javaObjectType, Double::class.javaPrimitiveType, Double::class.javaObjectType -> "REAL"
        String::class.java, Char::class.javaPrimitiveType, Char::class.javaObjectType -> "TEXT"
        else -> ""
    }

    internal fun toValues(model: Any): ContentValues {
        val values = ContentValues()
        for (f in fields(model.javaClass)) {
            when (val v = f.get(model)) {
                null -> values.putNull(f.name)
                is Boolean -> values.put(f.name, if (v) 1 else 0)
                is Int -> values.put(f.name, v)
                is Long -> values.put(f.name, v)
                is Short -> values.put(f.name, v)
                is Byte -> values.put(f.name, v)
                is Float -> values.put(f.name, v)
                is Double -> values.put(f.name, v)
                else -> values.put(f.name, v.toString())
            }
        }
        return values
    }

    internal fun <T> fromCursor(modelClass: Class<T>, c: Cursor): T {
        val model = newInstance(modelClass)
        val id = c.getLong(c.getColumnIndexOrThrow("id"))
        (model as? LitePalSupport)?.baseObjId = id
        idField(modelClass)?.let { f -> f.set(model, if (f.type == Int::class.javaPrimitiveType || f.type == Int::class.javaObjectType) id.toInt() else id) }
        for (f in fields(modelClass)) {
            val i = c.getColumnIndex(f.name)
            if (i < 0 || c.isNull(i)) continue
            val value: Any = when (f.type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> c.getInt(i)
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> c.getLong(i)
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> c.getShort(i)
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> c.getInt(i).toByte()
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> c.getInt(i) != 0
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> c.getFloat(i)
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> c.getDouble(i)
                Char::class.javaPrimitiveType, Char::class.javaObjectType -> c.getString(i).firstOrNull() ?: ' '
                else -> c.getString(i)
            }
            f.set(model, value)
        }
        return model
    }

    /** Uses the no-argument constructor, else the shortest one with blank arguments. */
    private fun <T> newInstance(modelClass: Class<T>): T {
        val ctor = modelClass.declaredConstructors.minByOrNull { it.parameterTypes.size }
            ?: throw IllegalStateException("${modelClass.name} has no constructor")
        ctor.isAccessible = true
        val args = ctor.parameterTypes.map { blank(it) }.toTypedArray()
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(*args) as T
    }

    private fun blank(type: Class<*>): Any? = when (type) {
        Int::class.javaPrimitiveType -> 0
        Long::class.javaPrimitiveType -> 0L
        Short::class.javaPrimitiveType -> 0.toShort()
        Byte::class.javaPrimitiveType -> 0.toByte()
        Boolean::class.javaPrimitiveType -> false
        Float::class.javaPrimitiveType -> 0f
        Double::class.javaPrimitiveType -> 0.0
        Char::class.javaPrimitiveType -> ' '
        String::class.java -> ""
        else -> null
    }
}
