/*
 * Two-button notice that an outside tap cannot close. The left button only dismisses. The right
 * button stores the tick when it is set, reports it, then dismisses.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import kotlinx.android.synthetic.main.dialog_system_tips_game.*

/**
 * Entertainment notice shown before a feature. Ticking "不再提示" stores false under key, so
 * AlmanacUtil.showSystemTip skips it from then on.
 */
class SystemTipsGameDialog(
    context: Context,
    private val key: String,
    private val mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {

    interface TipListener {
        fun doRightEvent(dialog: SystemTipsGameDialog, isChecked: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_system_tips_game)
        setCanceledOnTouchOutside(false)
        tvLeftBtn.setOnClickListener { dismiss() }
        tvRightBtn.setOnClickListener {
            val checked = cbNoMore.isChecked
            if (checked) {
                // Only a ticked box writes; an unticked one leaves any stored value as it was.
                SpHelper(context, "sp_name_constant").putBoolean(key, false)
            }
            // The listener is called before dismiss, with the tick state whether or not anything
            // was stored.
            mListener?.doRightEvent(this, checked)
            dismiss()
        }
    }
}
