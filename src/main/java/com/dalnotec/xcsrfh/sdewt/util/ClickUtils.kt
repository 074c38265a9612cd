/*
 * Forwards to util.click under this package's names, so both names read and write the same
 * per-view click time and the same isFastClick throttle.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.view.View
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils as Clicks
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime as viewLastClickTime

/** The click throttle of util.click under this package's names. */
object ClickUtils {

    /**
     * These JVM names keep the extension property's accessors from clashing with the
     * getLastClickTime and setLastClickTime functions below.
     */
    @get:JvmName("lastClickTimeOf")
    @set:JvmName("updateLastClickTime")
    var View.lastClickTime: Long
        get() = viewLastClickTime
        set(value) {
            viewLastClickTime = value
        }

    @JvmStatic
    fun getLastClickTime(view: View): Long = Clicks.getLastClickTime(view)

    @JvmStatic
    fun setLastClickTime(view: View, time: Long) = Clicks.setLastClickTime(view, time)

    @JvmStatic
    fun isFastClick(): Boolean = Clicks.isFastClick()
}
