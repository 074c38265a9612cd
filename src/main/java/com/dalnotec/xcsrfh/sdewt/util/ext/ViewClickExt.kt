/*
 * Re-exports the util.click helpers under this package, so callers here share the same click-time
 * store, singleClick listener and ClickUtils alias.
 */
package com.dalnotec.xcsrfh.sdewt.util.ext

import android.view.View
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime as viewLastClickTime
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick as viewSingleClick

typealias ViewClickExt = com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils

var View.lastClickTime: Long
    get() = viewLastClickTime
    set(value) {
        viewLastClickTime = value
    }

fun <T : View> T.singleClick(interval: Long = 400L, block: (T) -> Unit) = viewSingleClick(interval, block)
