// Stand-in for XPopup's PartShadowPopupView, written for this project: a popup opening right under its anchor view.
package com.lxj.xpopup.impl

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.lxj.xpopup.core.BasePopupView

abstract class PartShadowPopupView(context: Context) : BasePopupView(context) {
    override fun placeWindow(window: Window) {
        val anchor = popupInfo.atView
        val attrs = window.attributes
        attrs.gravity = Gravity.TOP or Gravity.START
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        if (anchor != null) {
            val loc = IntArray(2)
            anchor.getLocationOnScreen(loc)
            attrs.x = loc[0] + popupInfo.offsetX
            attrs.y = loc[1] + anchor.height + popupInfo.offsetY
            width = if (popupInfo.popupWidth > 0) popupInfo.popupWidth else anchor.width
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        window.attributes = attrs
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
