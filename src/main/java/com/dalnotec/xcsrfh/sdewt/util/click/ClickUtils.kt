package com.dalnotec.xcsrfh.sdewt.util.click

import android.view.View
import android.widget.Checkable
import java.util.WeakHashMap

/** Time of each view's last accepted click; views are held weakly. */
private val lastClickTimes = WeakHashMap<View, Long>()

/** Time of the last accepted click on this view, 0 before the first. */
@get:JvmName("lastClickTimeOf")
@set:JvmName("updateLastClickTime")
var View.lastClickTime: Long
    get() = synchronized(lastClickTimes) { lastClickTimes[this] ?: 0L }
    set(value) {
        synchronized(lastClickTimes) { lastClickTimes[this] = value }
    }

fun getLastClickTime(view: View): Long = view.lastClickTime

fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}

private var lastFastCheck = 0L
private val fastCheckLock = Any()

private fun checkFast(interval: Long): Boolean = synchronized(fastCheckLock) {
    val now = System.currentTimeMillis()
    if (now - lastFastCheck < interval) return true
    lastFastCheck = now
    false
}

/**
 * True when the previous accepted call came less than [interval] ms ago, i.e. a repeated tap to
 * drop. Only calls that return false move the reference time.
 */
fun isFastClick(interval: Long = 500L): Boolean = checkFast(interval)

/**
 * Click listener that drops taps within [interval] ms of this view's last accepted one; Checkable
 * views pass every tap.
 */
fun <T : View> T.singleClick(interval: Long = 400L, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > interval || this is Checkable) {
            lastClickTime = now
            block(this)
        }
    }
}

object ClickUtils {

    @JvmStatic
    fun getLastClickTime(view: View): Long = view.lastClickTime

    @JvmStatic
    fun setLastClickTime(view: View, time: Long) {
        view.lastClickTime = time
    }

    @JvmStatic
    fun isFastClick(): Boolean = checkFast(500L)

    @JvmStatic
    fun isFastDoubleClick(): Boolean = checkFast(500L)
}

typealias ViewClickUtils = ClickUtils
