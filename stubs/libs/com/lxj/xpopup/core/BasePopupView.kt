// Stand-in for XPopup's popup views, written for this project: the view hosts getImplLayoutId() inside a Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

class PopupInfo {
    var dismissOnTouchOutside = true
    var atView: View? = null
    var borderRadius = 0
    var hasShadowBg = true
    var destroyOnDismiss = false
    var offsetX = 0
    var offsetY = 0
    var popupWidth = 0
}

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    var popupInfo = PopupInfo()
    private var dialog: Dialog? = null

    protected abstract fun getImplLayoutId(): Int

    /** Runs once the content layout is inflated, before the popup first shows. */
    protected open fun onCreate() {}

    /** Places the popup's window. */
    protected abstract fun placeWindow(window: Window)

    fun show(): BasePopupView {
        val d = dialog ?: Dialog(context).also { d ->
            d.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            if (popupInfo.borderRadius > 0) {
                content.outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) =
                        outline.setRoundRect(0, 0, view.width, view.height, popupInfo.borderRadius.toFloat())
                }
                content.clipToOutline = true
            }
            addView(content)
            d.setContentView(this)
            d.setCanceledOnTouchOutside(popupInfo.dismissOnTouchOutside)
            d.setOnDismissListener {
                if (popupInfo.destroyOnDismiss) {
                    dialog = null
                    (parent as? ViewGroup)?.removeView(this)
                    removeAllViews()
                }
            }
            d.window?.let { w ->
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (!popupInfo.hasShadowBg) w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                placeWindow(w)
            }
            dialog = d
            onCreate()
        }
        d.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

/** Sits at the bottom of the screen, full width. */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun placeWindow(window: Window) {
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

/** Sits in the middle of the screen. */
abstract class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun placeWindow(window: Window) {
        window.setGravity(Gravity.CENTER)
        val width = if (popupInfo.popupWidth > 0) popupInfo.popupWidth else (resources.displayMetrics.widthPixels * 0.85f).toInt()
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
