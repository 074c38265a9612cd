package com.dalnotec.xcsrfh.sdewt.util.view

import android.view.View
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime

/** The view's last accepted click time, shared with util.click's lastClickTime. */
var View.triggerLastTime: Long
    get() = lastClickTime
    set(value) {
        lastClickTime = value
    }
