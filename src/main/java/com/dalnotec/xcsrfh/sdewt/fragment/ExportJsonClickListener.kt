/*
 * Click handler that, once past the repeat guard, does one of two things. If UserManager reports a
 * logged-in user, it serializes the fragment's mAdapterBasic1 data to JSON and opens
 * IntelligentSiZhuSeniorTabActivity with it. Otherwise it calls the fragment's requireLogin.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import android.widget.Checkable
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.activity.IntelligentSiZhuSeniorTabActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

class ExportJsonClickListener(
    private val target: View, private val intervalMillis: Long, private val fragment: CSSeniorInfoFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore repeated clicks within intervalMillis; checkable views always pass
        if (currentTimeMillis - ClickUtils.getLastClickTime(target) <= intervalMillis && target !is Checkable) {
            return
        }
        // The time is stored before the login check, so a second tap within intervalMillis is
        // ignored whether or not the first tap reached the export.
        ClickUtils.setLastClickTime(target, currentTimeMillis)
        target as QMUIAlphaTextView
        if (UserManager.getInstance().isLoggedIn) {
            // A new Gson instance serializes the adapter data as it stands at click time, and the
            // activity receives it only as a string.
            val jsonStr = Gson().toJson(fragment.mAdapterBasic1.data)
            IntelligentSiZhuSeniorTabActivity.start(fragment.currentContext, jsonStr)
        } else {
            fragment.requireLogin()
        }
    }
}
