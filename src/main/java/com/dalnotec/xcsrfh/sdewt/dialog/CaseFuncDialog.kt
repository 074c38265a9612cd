/*
 * Bottom sheet of actions on one ComposingStickCaseModel: report, 断事 and download close the sheet
 * and then hand the model to the listener, while rename and delete first ask in a second dialog.
 * With no listener set, the buttons still close the sheet as usual but report nothing.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.Toast
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_case_func.*

/**
 * Actions on one saved case. "移动分组" leaves the sheet open: the caller dismisses it once the
 * move is done. The remark is edited and saved through ComposingDescInputDialog, then onDesc gets
 * the model with its new remark.
 */
class CaseFuncDialog(
    private val mActivity: Activity,
    private val model: ComposingStickCaseModel
) : BaseBottomSheetDialog(mActivity) {

    private var mListener: OnFuncListener? = null

    interface OnFuncListener {
        fun onEditName(id: Long, name: String)
        fun onDelete(id: Long, name: String)
        /**
         * The only method with a default body, so listeners that do not move cases between groups
         * can leave it out.
         */
        fun onRemoveGroup(id: Long, name: String, groupId: Long) {}
        fun onDownload(model: ComposingStickCaseModel)
        fun onReport(model: ComposingStickCaseModel)
        fun onDuanShi(model: ComposingStickCaseModel)
        fun onDesc(model: ComposingStickCaseModel)
    }

    fun setOnFuncListener(listener: OnFuncListener?) {
        mListener = listener
    }

    override fun getContentViewId(): Int = R.layout.dialog_case_func

    override fun initView() {
        tvName.text = model.caseName
        tvCancel.singleClick { dismiss() }
        tvReport.singleClick {
            dismiss()
            mListener?.onReport(model)
        }
        tvDuanShi.singleClick {
            dismiss()
            mListener?.onDuanShi(model)
        }
        tvDownload.singleClick {
            dismiss()
            mListener?.onDownload(model)
        }
        tvRemoveGroup.singleClick { mListener?.onRemoveGroup(model.id, model.caseName, model.groupId) }
        tvDesc.singleClick {
            dismiss()
            // The remark dialog opens after this sheet is gone; its callback writes the new remark
            // into the shared model before onDesc, so the caller sees it on the same object.
            ComposingDescInputDialog(mActivity, model.id, model.caseName, model.caseRemark) { remark ->
                model.caseRemark = remark
                mListener?.onDesc(model)
            }.show()
        }
        tvRename.singleClick {
            val et = EditText(mActivity)
            et.setText(model.caseName)
            // Puts the cursor after the current name.
            et.setSelection(et.text.length)
            AlertDialog.Builder(mActivity).setTitle("重命名").setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    val name = et.text.toString().trim()
                    // A blank name shows a toast; the AlertDialog and this sheet still close,
                    // since dismiss runs on every branch.
                    if (name.isEmpty()) {
                        Toast.makeText(mActivity, "请输入案例名称", Toast.LENGTH_SHORT).show()
                    } else if (name != model.caseName) {
                        mListener?.onEditName(model.id, name)
                    }
                    dismiss()
                }.show()
        }
        tvDelete.singleClick {
            CommonTipsDialog.showDialog(mActivity, content = "确定删除案例“${model.caseName}”吗？删除后不可恢复。", listener = object : CommonTipsDialog.TipListener {
                override fun doRightEvent(dialog: CommonTipsDialog) {
                    // The sheet stays open behind the confirmation and closes only after a
                    // confirmed delete.
                    mListener?.onDelete(model.id, model.caseName)
                    dismiss()
                }
            })
        }
    }
}
