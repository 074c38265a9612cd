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

        /** atView: the popup opens under this view. */
        fun b(anchor: View) = apply { info.atView = anchor }

        /** borderRadius of the popup content, in px. */
        fun c(radius: Int) = apply { info.borderRadius = radius }

        /** hasShadowBg: dims what lies behind the popup. */
        fun e(shadow: Boolean) = apply { info.hasShadowBg = shadow }

        /** isDestroyOnDismiss: the next show builds the content anew. */
        fun f(destroy: Boolean) = apply { info.destroyOnDismiss = destroy }

        /** offsetX, in px. */
        fun g(offset: Int) = apply { info.offsetX = offset }

        /** popupWidth, in px. */
        fun h(width: Int) = apply { info.popupWidth = width }

        /** offsetY, in px. */
        fun i(offset: Int) = apply { info.offsetY = offset }

        fun asCustom(popup: BasePopupView): BasePopupView = popup.also { it.popupInfo = info }
    }
}
