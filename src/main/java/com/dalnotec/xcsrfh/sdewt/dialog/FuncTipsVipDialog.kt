/*
 * Sets the message text and hides the left button unless showWatchExample is true. The close icon
 * only dismisses. The left button dismisses and then calls doLeftEvent. The right button
 * dismisses, calls doRightEvent and then starts the VIP centre, whatever the listener does.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import kotlinx.android.synthetic.main.dialog_func_tips_vip.*

/**
 * Members-only notice. The left "查看示例" button, shown when showWatchExample is true, is handed to
 * the listener; the right one opens the VIP centre.
 */
class FuncTipsVipDialog(
    context: Context,
    private val content: String,
    private val showWatchExample: Boolean,
    private val mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {

    interface TipListener {
        fun doLeftEvent(dialog: FuncTipsVipDialog)
        fun doRightEvent(dialog: FuncTipsVipDialog) {}
    }

    companion object {
        /**
         * showWatchExample defaults to true; because listener comes after it, callers that skip it
         * must pass listener by name.
         */
        fun showDialog(context: Context, content: String, showWatchExample: Boolean = true, listener: TipListener?) {
            FuncTipsVipDialog(context, content, showWatchExample, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_func_tips_vip)
        tvContent.text = content
        tvLeftBtn.visibility = if (showWatchExample) View.VISIBLE else View.GONE
        ivClose.setOnClickListener { dismiss() }
        tvLeftBtn.setOnClickListener {
            dismiss()
            mListener?.doLeftEvent(this)
        }
        tvRightBtn.setOnClickListener {
            dismiss()
            mListener?.doRightEvent(this)
            VipCenterActivity.start(context)
        }
    }
}
