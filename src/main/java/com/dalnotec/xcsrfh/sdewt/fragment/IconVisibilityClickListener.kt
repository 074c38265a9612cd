/*
 * Click handler that, once past the repeat guard, inverts the selected flag of the fragment's
 * iconVisible button and then notifies the fragment through onIconVisibilityChanged.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class IconVisibilityClickListener(
    private val target: View, private val intervalMillis: Long, private val fragment: CSSeniorInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within intervalMillis; checkable views always pass
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) <= intervalMillis && target !is Checkable) {
            return
        }
        ClickUtils.setLastClickTime(target, currentTimeMillis)
        // This cast throws ClassCastException unless target is a QMUIAlphaImageButton. The button
        // that gets toggled is the one looked up by id in the fragment.
        target as QMUIAlphaImageButton
        (fragment.findCachedViewById(R.id.iconVisible) as QMUIAlphaImageButton).isSelected = !(fragment.findCachedViewById(R.id.iconVisible) as QMUIAlphaImageButton).isSelected
        // Runs after the flip, so the fragment sees the new selected value.
        fragment.onIconVisibilityChanged()
    }
}
