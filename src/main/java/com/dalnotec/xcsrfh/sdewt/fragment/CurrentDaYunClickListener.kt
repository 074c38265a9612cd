/*
 * Click handler that, once past the repeat guard, finds the index of the entry in
 * fragment.model.daYunYearMap for the current DaYun year and passes it to
 * fragment.openDaYunYearOf.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class CurrentDaYunClickListener(
    private val target: View, private val intervalMillis: Long, private val fragment: CSSeniorInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within intervalMillis; checkable views always pass
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) <= intervalMillis && target !is Checkable) {
            return
        }
        // Recording the time before any other work makes the next click within intervalMillis
        // return early.
        ClickUtils.setLastClickTime(target, currentTimeMillis)
        target as QMUIAlphaImageButton
        // Stays 0 when the list is empty or no entry's daYunYear is at or below the current year,
        // so the first entry opens by default.
        var selectedIndex = 0
        // Every entry is checked and the last match wins. For years 1990, 2000 and 2010 with a
        // current year of 2005, indexes 0 and 1 match, so selectedIndex ends as 1.
        for ((idx, item) in fragment.model.daYunYearMap.withIndex()) {
            if (DateUtils.currentDaYunYear() >= item.daYunYear) {
                selectedIndex = idx
            }
        }
        fragment.openDaYunYearOf(selectedIndex, true)
    }
}
