/*
 * Wraps one private SharedPreferences file. Each write opens its own editor and applies it. put
 * picks the stored type from the value's runtime type, and the set operator makes sp[key] = value
 * do the same.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.content.Context

/** One SharedPreferences file by name. Writes are applied asynchronously. */
class SpHelper(context: Context, name: String) {

    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * The elvis covers the platform's nullable return, so callers always get a String back.
     */
    fun getString(key: String, defValue: String = ""): String = sp.getString(key, defValue) ?: defValue

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = sp.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int = 0): Int = sp.getInt(key, defValue)

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** Stores String, Int, Long, Float or Boolean under its own type; null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // Any type not listed, such as a Double 1.5, is stored as the string "1.5" and must be
        // read back with getString.
        when (value) {
            null -> editor.remove(key)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates the in-memory values at once, so a read right after this sees the new
        // value even before the disk write finishes.
        editor.apply()
    }

    operator fun set(key: String, value: Any?) = put(key, value)

    fun remove(key: String) = sp.edit().remove(key).apply()
}
