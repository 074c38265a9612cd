// Stand-in for the XPopup library, written for this project: popups are Android dialogs hosting the popup view.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo

class XPopup {
    class Builder(private val context: Context) {
        private val info = PopupInfo()

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }

        /** The popup opens under this view. */
        fun atView(anchor: View) = apply { info.atView = anchor }

        /** Of the popup content, in px. */
        fun borderRadius(radius: Int) = apply { info.borderRadius = radius }

        /** Dims what lies behind the popup. */
        fun hasShadowBg(shadow: Boolean) = apply { info.hasShadowBg = shadow }

        /** The next show builds the content anew. */
        fun isDestroyOnDismiss(destroy: Boolean) = apply { info.destroyOnDismiss = destroy }

        /** In px. */
        fun offsetX(offset: Int) = apply { info.offsetX = offset }

        /** In px. */
        fun popupWidth(width: Int) = apply { info.popupWidth = width }

        /** In px. */
        fun offsetY(offset: Int) = apply { info.offsetY = offset }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }
    }
}
