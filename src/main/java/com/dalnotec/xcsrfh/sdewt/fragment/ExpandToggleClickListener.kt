/*
 * Click handler that, once past the repeat guard, flips the selected state of the tvShowStatus
 * view, relabels it to match, and then notifies the fragment through onExpandChanged.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class ExpandToggleClickListener(
    private val target: View, private val intervalMillis: Long, private val fragment: CSSeniorInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within intervalMillis; checkable views always pass
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) <= intervalMillis && target !is Checkable) {
            return
        }
        ClickUtils.setLastClickTime(target, currentTimeMillis)
        // Throws ClassCastException unless target is a TextView, so the toggle below runs only for
        // a TextView target.
        target as TextView
        (fragment.findCachedViewById(R.id.tvShowStatus) as TextView).isSelected = !(fragment.findCachedViewById(R.id.tvShowStatus) as TextView).isSelected
        // A selected view gets the label 展开 and an unselected one gets 收起, so the first click from
        // an unselected start shows 展开.
        if ((fragment.findCachedViewById(R.id.tvShowStatus) as TextView).isSelected) (fragment.findCachedViewById(R.id.tvShowStatus) as TextView).text = "展开"
        else (fragment.findCachedViewById(R.id.tvShowStatus) as TextView).text = "收起"
        // Called after the state and text change, so the fragment reads the new selected value.
        fragment.onExpandChanged()
    }
}
