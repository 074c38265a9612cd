/*
 * Asks the user to confirm a new wang-suai value in a WuXingConfirmDialog; on confirm,
 * WangSuaiSaveAction saves it.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.dialog.WuXingConfirmDialog

class WangSuaiChangeListener(
    private val fragment: CSSimpleInfoFragment
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        // If result is empty, the dialog names the opinion's current wangSuai, yet the empty
        // string is what gets saved.
        WuXingConfirmDialog(
            context = fragment.mContext,
            contentTxt = "更换衰旺后，此次展示衰旺为：${result.ifEmpty {
                fragment.mModel.baZiOpinion.wangSuai
            }}，重新排盘后将会按照系统计算进行衰旺展示，断事笔记也会根据您的选择修改。请确认是否修改？",
            callback = WangSuaiSaveAction(fragment, result)
        ).show()
    }
}
