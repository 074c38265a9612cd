/*
 * Shows at most one preview image and two buttons. Each button dismisses first and then calls the
 * listener. The right button also opens the update dialog after doRightEvent, whatever the
 * listener does. The close icon only dismisses and does not tell the listener.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import kotlinx.android.synthetic.main.dialog_func_tips.*

/**
 * Tells that this version cannot open the feature. The first valid example image is previewed;
 * the left button is handed to the listener, the right one opens the update dialog.
 */
class FuncTipsDialog(
    context: Context,
    private val listExampleImg: List<Int>,
    private val mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {

    interface TipListener {
        fun doLeftEvent(dialog: FuncTipsDialog)
        /**
         * Has an empty default because the update dialog opens even when this does nothing.
         */
        fun doRightEvent(dialog: FuncTipsDialog) {}
    }

    companion object {
        fun showDialog(context: Context, listExampleImg: List<Int>, listener: TipListener?) {
            FuncTipsDialog(context, listExampleImg, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_func_tips)
        // Takes the first id above zero; an empty list, or one with no positive id, hides the
        // image view.
        val preview = listExampleImg.firstOrNull { it > 0 }
        if (preview == null) {
            ivExample.visibility = View.GONE
        } else {
            ivExample.setImageResource(preview)
        }
        ivClose.setOnClickListener { dismiss() }
        tvLeftBtn.setOnClickListener {
            dismiss()
            mListener?.doLeftEvent(this)
        }
        tvRightBtn.setOnClickListener {
            dismiss()
            mListener?.doRightEvent(this)
            AlmanacUtil.showUpdateDialog(context)
        }
    }
}
