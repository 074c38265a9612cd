/*
 * Bottom sheet listing AlmanacUtil.fortuneCategories in a four-column grid; a tap moves the
 * adapter's checked position, and the generate button passes the checked category's id as a string
 * to onGenerate.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.ReportTypeAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_cs_report_type.*

/**
 * Picks the kind of report (总盘, 财运 …); onGenerate gets the picked category id as text.
 */
class CSReportTypeDialog(mContext: Context) : BaseBottomSheetDialog(mContext) {

    private var mListener: OnFuncListener? = null

    interface OnFuncListener {
        fun onGenerate(id: String)
    }

    fun setOnFuncListener(listener: OnFuncListener?) {
        mListener = listener
    }

    override fun getContentViewId(): Int = R.layout.dialog_cs_report_type

    override fun initView() {
        val adapter = ReportTypeAdapter()
        rvType.layoutManager = GridLayoutManager(context, 4)
        rvType.adapter = adapter
        adapter.setList(AlmanacUtil.fortuneCategories)
        adapter.setOnItemClickListener { _, _, position -> adapter.updateCheckPosition(position) }
        ivClose.singleClick { dismiss() }
        tvGenerate.singleClick {
            // With no valid checked position, such as -1 or an empty list, the button does nothing
            // and the sheet stays open.
            val item = adapter.data.getOrNull(adapter.baseCheckPosition) ?: return@singleClick
            dismiss()
            // The listener runs after the sheet is dismissed.
            mListener?.onGenerate(item.id.toString())
        }
    }
}
