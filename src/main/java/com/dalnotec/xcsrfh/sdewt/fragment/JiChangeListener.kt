/*
 * Asks the user to confirm a new ji value in a WuXingConfirmDialog whose confirm callback,
 * JiSaveAction, saves it.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.dialog.WuXingConfirmDialog

class JiChangeListener(
    private val fragment: CSSimpleInfoFragment
) : Function1<String, Unit> {
    override fun invoke(result: String) {
        // An empty result shows the opinion's current ji, but the empty string is still what gets
        // saved.
        WuXingConfirmDialog(
            context = fragment.mContext,
            contentTxt = "更换忌用神后，此次展示忌用神为：${result.ifEmpty {
                fragment.mModel.baZiOpinion.ji
            }}，重新排盘后将会按照系统计算进行忌用神展示，断事笔记也会根据您的选择修改。请确认是否修改？",
            callback = JiSaveAction(fragment, result)
        ).show()
    }
}
