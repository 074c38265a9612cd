package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.dialog_system_tips.*

/**
 * Notice shown with a generated report: it is worked out by the system and is for reference.
 */
class SystemTipsDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_system_tips)
        setCanceledOnTouchOutside(false)
        tvConfirm.setOnClickListener { dismiss() }
    }
}
