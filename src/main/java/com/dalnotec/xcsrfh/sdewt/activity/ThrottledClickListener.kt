/*
 * Finishes the given activity on tap, ignoring taps that arrive within interval milliseconds of
 * the last accepted one unless target is Checkable; ClickUtils stores each view's last accepted
 * time.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.view.View
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class ThrottledClickListener(
    private val target: View,
    private val interval: Long,
    private val activity: ComposingStickCaseActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickUtils.getLastClickTime(target) > interval || target is Checkable) {
            ClickUtils.setLastClickTime(target, currentTime)
            target as QMUIAlphaImageButton
            activity.finish()
        }
    }


}
