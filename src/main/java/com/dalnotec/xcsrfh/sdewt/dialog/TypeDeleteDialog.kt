/*
 * Centered confirmation for removing one TypeModel. Cancel only dismisses. Confirm hands the item
 * fixed at construction to onDelete and then dismisses. The dialog itself deletes nothing, and
 * both buttons use the 400 ms per-view click gate in ClickUtils.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Checkable
import com.loepalzo.dieji.R
import com.lxj.xpopup.core.CenterPopupView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.R as AppR
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class TypeDeleteDialog(
    mContext: Context,
    val item: TypeModel,
    val onDelete: (TypeModel) -> Unit
) : CenterPopupView(mContext) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_type_delete
    }

    override fun onCreate() {
        super.onCreate()

        // 400ms 内的重复点击被忽略
        val cancelButton = findViewById<QMUIAlphaTextView>(AppR.id.btn_cancel)
        cancelButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The stored time changes only on accepted clicks. Taps at 0, 300 and 500 ms give: 0
            // accepted, 300 dropped, and 500 accepted because 500 − 0 > 400.
            if (currentTimeMillis - ClickUtils.getLastClickTime(cancelButton) > 400L || cancelButton is Checkable) {
                ClickUtils.setLastClickTime(cancelButton, currentTimeMillis)
                dismiss()
            }
        }
        val confirmButton = findViewById<QMUIAlphaTextView>(AppR.id.btn_confirm)
        confirmButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(confirmButton) > 400L || confirmButton is Checkable) {
                ClickUtils.setLastClickTime(confirmButton, currentTimeMillis)
                // Every accepted tap calls onDelete before dismiss; the gate is what keeps a quick
                // double tap from calling it twice.
                onDelete(item)
                dismiss()
            }
        }
    }
}
