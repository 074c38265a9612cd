/*
 * Builds a centred column with a tip text and a rounded action button. It is laid over content and
 * is clickable, so it takes taps meant for what lies beneath. setDialogType picks the texts for
 * one of two modes. The button's listener reads dialogType when tapped, so switching modes later
 * also switches the action without re-registering.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * Cover laid over locked content. TYPE_VIP_TIP leads to the VIP centre, TYPE_VERSION_TIP to the
 * update dialog. It takes all touches so the content below stays locked.
 */
class FuncTipsVipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * These are instance values, not constants; they must be declared before dialogType, whose
     * initializer reads TYPE_VIP_TIP.
     */
    val TYPE_VIP_TIP = 1
    val TYPE_VERSION_TIP = 2

    private var dialogType = TYPE_VIP_TIP
    private val tvTip = TextView(context)
    private val tvAction = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isClickable = true
        setBackgroundColor(Color.parseColor("#F2FFFFFF"))
        val dp = resources.displayMetrics.density
        setPadding(0, (16 * dp).toInt(), 0, (16 * dp).toInt())
        tvTip.setTextColor(Color.parseColor("#444444"))
        tvTip.textSize = 14f
        tvTip.gravity = Gravity.CENTER
        addView(tvTip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        tvAction.setTextColor(Color.WHITE)
        tvAction.textSize = 14f
        tvAction.gravity = Gravity.CENTER
        tvAction.setPadding((20 * dp).toInt(), (8 * dp).toInt(), (20 * dp).toInt(), (8 * dp).toInt())
        tvAction.background = GradientDrawable().apply {
            setColor(Color.parseColor("#B03A2E"))
            cornerRadius = 18 * dp
        }
        addView(tvAction, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (12 * dp).toInt()
        })
        tvAction.setOnClickListener {
            // Any type other than TYPE_VERSION_TIP opens the VIP centre.
            if (dialogType == TYPE_VERSION_TIP) AlmanacUtil.showUpdateDialog(context) else VipCenterActivity.start(context)
        }
        // Runs after the views are set up, so both texts are filled before the first layout.
        setDialogType(TYPE_VIP_TIP)
    }

    fun setDialogType(type: Int) {
        dialogType = type
        // Only TYPE_VERSION_TIP gets the update texts; every other value, including unknown ones,
        // gets the VIP texts.
        if (type == TYPE_VERSION_TIP) {
            tvTip.text = "当前版本暂不支持此功能"
            tvAction.text = "下载最新版本"
        } else {
            tvTip.text = "开通会员，解锁全部内容"
            tvAction.text = "立即开通"
        }
    }
}
