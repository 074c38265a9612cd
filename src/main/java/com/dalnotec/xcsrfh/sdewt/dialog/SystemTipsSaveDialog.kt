/*
 * Neither back nor an outside tap can close it, so one of the two buttons must be used. Both
 * buttons run storeChoice first, pass its result to the listener, then dismiss.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import kotlinx.android.synthetic.main.dialog_system_tips_save.*

/**
 * Explains saving a chart as a case. isShowTip is the "不再提示" tick; when ticked it is also
 * stored under key_cs_save_cancel_tips, which the home page reads at start.
 */
class SystemTipsSaveDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    private var mListener: TipListener? = null

    interface TipListener {
        fun doLeftEvent(dialog: SystemTipsSaveDialog, isShowTip: Boolean)
        fun doRightEvent(dialog: SystemTipsSaveDialog, isShowTip: Boolean)
    }

    fun setTipsListener(listener: TipListener?) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_system_tips_save)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        tvLeftBtn.setOnClickListener {
            mListener?.doLeftEvent(this, storeChoice())
            dismiss()
        }
        tvRightBtn.setOnClickListener {
            mListener?.doRightEvent(this, storeChoice())
            dismiss()
        }
    }

    // Writes true only when the box is ticked and returns the tick state, so unticking never
    // clears an earlier stored true.
    private fun storeChoice(): Boolean {
        val checked = cbNoMore.isChecked
        if (checked) {
            SpHelper(context, "sp_name_constant").putBoolean("key_cs_save_cancel_tips", true)
        }
        return checked
    }
}
