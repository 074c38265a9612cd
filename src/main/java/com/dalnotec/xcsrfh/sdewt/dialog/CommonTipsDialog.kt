/*
 * Shows a modal two-button prompt. The title, message, button labels, text colours and button
 * backgrounds all come from constructor arguments, and only the message and listener have no
 * default. onCreate inflates the layout, sizes the window, turns off every kind of cancel and then
 * binds the views, so the two buttons are the only way to close the dialog. Each button reports to
 * the optional TipListener first and then dismisses. The companion showDialog builds and shows a
 * dialog in one call.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.dalnotec.xcsrfh.sdewt.R

/**
 * 公用提示框
 */
class CommonTipsDialog(
    context: Context,
    private var title: String = "提示",
    private var content: String,
    private var leftText: String = "取消",
    private var leftTextColor: Int = R.color.black,
    private var leftBtnBg: Int = R.drawable.shape_white_left_bottom_solid8,
    private var rightText: String = "确认",
    private var rightTextColor: Int = R.color.black,
    private var rightBtnBg: Int = R.drawable.shape_white_right_bottom_solid8,
    private var mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {


    /**
     * Callers must implement doRightEvent. doLeftEvent has an empty default, so if it is not
     * overridden the left button only dismisses the dialog.
     */
    interface TipListener {
        fun doLeftEvent(dialog: CommonTipsDialog) {}
        fun doRightEvent(dialog: CommonTipsDialog)
    }

    companion object {
        /**
         * Shows the dialog right away and returns nothing, so the caller holds no reference it
         * could use to dismiss the dialog later.
         */
        fun showDialog(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = R.color.black,
            leftBtnBg: Int = R.drawable.shape_white_left_bottom_solid8,
            rightText: String = "确认",
            rightBtnTextColor: Int = R.color.black,
            listener: TipListener?,
            rightBtnBg: Int = R.drawable.shape_white_right_bottom_solid8
        ) {
            // Here listener comes before rightBtnBg, unlike the constructor order. Pass these
            // arguments by name.
            CommonTipsDialog(
                context,
                title,
                content,
                leftText,
                leftTextColor,
                leftBtnBg,
                rightText,
                rightBtnTextColor,
                rightBtnBg,
                listener
            ).show()
        }
    }

    /**
     * Must run after setContentView, because every findViewById here looks in the inflated
     * dialog_common_tips layout. The colour arguments are resource ids, which
     * ContextCompat.getColor turns into colour values.
     */
    private fun initViewAndData() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvLeftBtn).text = leftText
        findViewById<TextView>(R.id.tvLeftBtn).setTextColor(
            ContextCompat.getColor(
                context,
                leftTextColor
            )
        )
        findViewById<TextView>(R.id.tvLeftBtn).setBackgroundResource(leftBtnBg)

        findViewById<TextView>(R.id.tvRightBtn).text = rightText
        findViewById<TextView>(R.id.tvRightBtn).setTextColor(
            ContextCompat.getColor(
                context,
                rightTextColor
            )
        )
        findViewById<TextView>(R.id.tvRightBtn).setBackgroundResource(rightBtnBg)

        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener {
            // The listener runs before dismiss, so the dialog is still showing during the
            // callback. With a null listener the click only closes the dialog.
            mListener?.doLeftEvent(this)
            dismiss()
        }
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener {
            mListener?.doRightEvent(this)
            dismiss()
        }
    }

    /**
     * 设置窗口的大小
     */
    private fun setWidth() {
        val defaultDisplay = window?.windowManager?.defaultDisplay

        val layoutParams: WindowManager.LayoutParams? = window?.attributes

        val pointSize = Point()
        defaultDisplay?.getSize(pointSize)
        if (layoutParams != null) {
            // Width is three quarters of the display width, truncated to an int. For example, 1080
            // px gives 810 px. The height keeps whatever the window attributes already hold.
            layoutParams.width = (pointSize.x * 0.75).toInt()  //设置宽度
        }
        window?.attributes = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initViewAndData()
    }

}
