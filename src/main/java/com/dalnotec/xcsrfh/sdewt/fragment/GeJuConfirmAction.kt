/*
 * Asks the user to confirm a pattern change in a dialog. Confirming runs SaveRemarkAction with the
 * raw choice, not the displayed text.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.content.Context

import com.dalnotec.xcsrfh.sdewt.dialog.WuXingConfirmDialog

/**
 * 选择格局后调用，弹出二次确认对话框。
 */
internal class GeJuConfirmAction(private val fragment: CSSimpleInfoFragment) : (String) -> Unit {

    override fun invoke(result: String) {
        val context: Context = fragment.mContext
        // 未选择时展示当前格局
        val display = result.ifEmpty { fragment.mModel.baZiOpinion.geJu }
        val message =
            "更换格局后，此次展示格局为：${display}，重新排盘后将会按照系统计算进行格局展示，断事笔记也会根据您的选择修改。请确认是否修改？"
        WuXingConfirmDialog(context, message, SaveRemarkAction(fragment, result)).show()
    }
}
