/*
 * Blocking notice that shows tipContent with a single button whose label and background come from
 * the constructor. A tap passes action code 1 and the dialog to event. Because back presses and
 * outside touches cannot close it, and the dialog never calls dismiss itself, it stays up until
 * the caller's event dismisses it.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Checkable
import android.widget.TextView
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.R as AppR
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class VipExpireDialog(
        context: Context,
        private var positiveBg: Int = R.drawable.btn_dialog_positive,
        private var tipContent : String = "",
        private var buttonText : String = "",
        var event: (Int, Dialog) -> Unit
) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_expire)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // 提示文本
        findViewById<TextView>(AppR.id.tvMsg).text = tipContent
        findViewById<TextView>(AppR.id.tvPositive).text = buttonText
        findViewById<TextView>(AppR.id.tvPositive).setBackgroundResource(positiveBg)
        // 400ms 内的重复点击被忽略
        val positiveView = findViewById<TextView>(AppR.id.tvPositive)
        positiveView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Taps less than 400 ms after the last accepted tap are dropped, so repeated taps do
            // not call event again within that window.
            if (currentTimeMillis - ClickUtils.getLastClickTime(positiveView) > 400L || positiveView is Checkable) {
                ClickUtils.setLastClickTime(positiveView, currentTimeMillis)
                // 1 is the only code this dialog sends; the dialog reference lets the handler
                // dismiss it or keep it open.
                event(1, this@VipExpireDialog)
            }
        }
    }


}
