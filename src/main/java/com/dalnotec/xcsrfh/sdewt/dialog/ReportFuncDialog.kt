/*
 * Bottom sheet that shows the report name and offers four actions through one optional listener,
 * always passing the same report id. View passes the original name back. Rename opens a plain
 * AlertDialog with an EditText filled with the current name and the cursor at its end. Delete
 * first asks in a confirm dialog.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.Toast
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_report_func.*

/**
 * Actions on one report: view, rename (onEditName gets the new name) and delete after a confirm.
 */
class ReportFuncDialog(
    private val mContext: Context,
    private val reportId: Long,
    private val reportName: String
) : BaseBottomSheetDialog(mContext) {

    private var mListener: OnFuncListener? = null

    interface OnFuncListener {
        fun onDelete(reportId: Long, name: String)
        fun onEditName(reportId: Long, name: String)
        fun onReport(reportId: Long, name: String)
    }

    fun setOnFuncListener(listener: OnFuncListener?) {
        mListener = listener
    }

    override fun getContentViewId(): Int = R.layout.dialog_report_func

    override fun initView() {
        tvName.text = reportName
        tvCancel.singleClick { dismiss() }
        // Dismisses first, then reports the view action.
        tvReport.singleClick {
            dismiss()
            mListener?.onReport(reportId, reportName)
        }
        tvRename.singleClick {
            val et = EditText(mContext)
            et.setText(reportName)
            et.setSelection(et.text.length)
            AlertDialog.Builder(mContext).setTitle("重命名").setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    val name = et.text.toString().trim()
                    // A blank name only shows a toast, and an unchanged name is not reported; the
                    // sheet closes in all three cases.
                    if (name.isEmpty()) {
                        Toast.makeText(mContext, "请输入名称", Toast.LENGTH_SHORT).show()
                    } else if (name != reportName) {
                        mListener?.onEditName(reportId, name)
                    }
                    dismiss()
                }.show()
        }
        tvDelete.singleClick {
            // The sheet stays open behind the confirm. Only the confirm's doRightEvent reports the
            // delete and then closes this sheet.
            CommonTipsDialog.showDialog(mContext, content = "确定删除“$reportName”吗？删除后不可恢复。", listener = object : CommonTipsDialog.TipListener {
                override fun doRightEvent(dialog: CommonTipsDialog) {
                    mListener?.onDelete(reportId, reportName)
                    dismiss()
                }
            })
        }
    }
}
