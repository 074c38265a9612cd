/*
 * Blocking yes/no dialog that shows contentTxt. Cancel dismisses it. Confirm runs callback and
 * then dismisses. Back presses and outside touches are disabled, so only these two buttons close
 * it, and each uses the 400 ms per-view click gate in ClickUtils.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Checkable
import android.widget.TextView
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.R as AppR
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class WuXingConfirmDialog(
    context: Context,
    contentTxt: String,
    callback: () -> Unit
) : Dialog(context, R.style.CustomDialog) {
    /**
     * Constructor arguments are kept in properties so onCreate can read them when the dialog is
     * first shown.
     */
    val content = contentTxt
    val onConfirm = callback

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_wu_xing_confirm)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<TextView>(AppR.id.tv_content).text = content

        //取消
        val cancelView = findViewById<QMUIAlphaTextView>(AppR.id.tvCancel)
        cancelView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(cancelView) > 400L || cancelView is Checkable) {
                ClickUtils.setLastClickTime(cancelView, currentTimeMillis)
                dismiss()
            }
        }
        //确认
        val confirmView = findViewById<QMUIAlphaTextView>(AppR.id.tvConfirm)
        confirmView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The check passes only when more than 400 ms have gone by since this view's last
            // accepted click. With a last click at 2000, a tap at 2350 gives 350 and is dropped. A
            // Checkable view is never gated.
            if (currentTimeMillis - ClickUtils.getLastClickTime(confirmView) > 400L || confirmView is Checkable) {
                ClickUtils.setLastClickTime(confirmView, currentTimeMillis)
                // The callback runs before dismiss, so if it throws, the dialog stays open.
                onConfirm()
                dismiss()
            }
        }
    }

}
