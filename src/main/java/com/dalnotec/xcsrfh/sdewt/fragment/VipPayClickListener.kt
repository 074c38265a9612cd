/*
 * Click handler that, once past the same repeat guard as the other listeners here, opens
 * VipPayActivity with the fragment's currentContext.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipPayActivity
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class VipPayClickListener(
    private val target: View, private val intervalMillis: Long, private val fragment: CSSeniorInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within intervalMillis; checkable views always pass
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) <= intervalMillis && target !is Checkable) {
            return
        }
        ClickUtils.setLastClickTime(target, currentTimeMillis)
        // Throws ClassCastException unless target is a LinearLayout, so the activity starts only
        // when this cast succeeds.
        target as LinearLayout
        VipPayActivity.start(fragment.currentContext)
    }
}
