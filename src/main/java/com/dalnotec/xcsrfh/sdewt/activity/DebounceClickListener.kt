/*
 * Closes the given activity when targetView is clicked. A click counts only if more than interval
 * milliseconds have passed since the last accepted click on targetView, or if targetView is
 * Checkable. The accepted click's time is stored through ClickUtils before the activity finishes.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.view.View
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class DebounceClickListener(
    private val targetView: View,
    private val interval: Long, // 时间间隔（毫秒）
    private val activity: WuYunLiuQiDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - ClickUtils.getLastClickTime(targetView) > interval || targetView is Checkable) {
            ClickUtils.setLastClickTime(targetView, currentTimeMillis)
            targetView as QMUIAlphaImageButton
            activity.finish()
        }
    }
}
