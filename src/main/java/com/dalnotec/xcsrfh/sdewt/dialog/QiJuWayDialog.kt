/*
 * Bottom-sheet dialog that shows the entries of qiJuList on a wheel, preselects selectStr and
 * passes the picked string to onSureCallback when OK is tapped. initView wires both buttons and
 * fills the wheel, and getContentViewId supplies the layout the base dialog uses.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Checkable
import android.widget.ImageView
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils.lastClickTime

/**
 * 起局方式选择
 */
class QiJuWayDialog(private val mContext: Context, private val selectStr : String, private val onSureCallback: (String) -> Unit)
    : BaseBottomSheetDialog(mContext) {

    companion object {
        val ziXuanJu = "自选局"
        val qiJuList = arrayListOf("拆补", ziXuanJu)
    }

    override fun initView() {

        // 400 毫秒内的重复点击忽略
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap counts only if more than 400 ms have passed since this view's stored
            // lastClickTime, or if the view is Checkable, which skips the throttle.
            if (currentTimeMillis - ivClose.lastClickTime > 400L || ivClose is Checkable) {
                ivClose.lastClickTime = currentTimeMillis
                dismiss()
            }
        }

        val tvOk = findViewById<QMUIAlphaTextView>(R.id.tvOk)
        tvOk.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvOk.lastClickTime > 400L || tvOk is Checkable) {
                tvOk.lastClickTime = currentTimeMillis

                // The wheel holds the strings from qiJuList, so the current item is cast to String
                // before it is passed on, and dismiss follows the callback.
                val curItem = findViewById<OptionWheelLayout>(R.id.wheel).wheelView.currentItem as String
                onSureCallback.invoke(curItem)

                dismiss()
            }
        }

        findViewById<OptionWheelLayout>(R.id.wheel).apply {
            setData(qiJuList)
            setDefaultValue(selectStr)
        }
    }

    override fun getContentViewId(): Int {
        return com.loepalzo.dieji.R.layout.dialog_qi_ju_way
    }

}
