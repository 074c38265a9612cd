/*
 * Bottom sheet that asks for a new group name. The close button dismisses it. The sure button
 * passes the typed text to onSure and dismisses, or shows a toast and stays open when the field is
 * empty. Both buttons use the same 400 ms gate, which keeps per-view times in ClickUtils.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Checkable
import android.widget.EditText
import com.loepalzo.dieji.R
import com.lxj.xpopup.core.BottomPopupView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.R as AppR
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.ToastUtils

class TypeAddDialog(
    mContext: Context,
    val onSure: (String) -> Unit
) : BottomPopupView(mContext) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_type_add
    }

    override fun onCreate() {
        super.onCreate()

        // 400ms 内的重复点击被忽略
        val closeButton = findViewById<QMUIAlphaImageButton>(AppR.id.icon_close)
        closeButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A click passes only if more than 400 ms have passed since the last accepted click on
            // this view, and only accepted clicks update that time. For example, with a stored
            // time of 1000, a click at 1300 gives 300 and is dropped; a click at 1401 passes. A
            // Checkable view skips the gate.
            if (currentTimeMillis - ClickUtils.getLastClickTime(closeButton) > 400L || closeButton is Checkable) {
                ClickUtils.setLastClickTime(closeButton, currentTimeMillis)
                dismiss()
            }
        }
        val sureButton = findViewById<QMUIAlphaTextView>(AppR.id.btn_sure)
        sureButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(sureButton) > 400L || sureButton is Checkable) {
                ClickUtils.setLastClickTime(sureButton, currentTimeMillis)
                // Only an empty string is rejected; whitespace-only text reaches onSure unchanged.
                if(findViewById<EditText>(AppR.id.et).text.toString().isEmpty()){
                    ToastUtils.showToast("请输入新建分组名称")
                }else{
                    // onSure runs before dismiss, so an exception thrown in it leaves the sheet
                    // open.
                    onSure(findViewById<EditText>(AppR.id.et).text.toString())
                    dismiss()
                }
            }
        }
    }

}
