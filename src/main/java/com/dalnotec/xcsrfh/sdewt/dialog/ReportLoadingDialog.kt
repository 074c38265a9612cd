package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.bumptech.glide.Glide
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.dialog_report_loading.*

/**
 * Shown while a report is generated. It cannot be cancelled; the owner dismisses it.
 */
class ReportLoadingDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_loading)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        Glide.with(context).load("file:///android_asset/gif_loaging_report.gif").into(ivLoading)
    }
}
