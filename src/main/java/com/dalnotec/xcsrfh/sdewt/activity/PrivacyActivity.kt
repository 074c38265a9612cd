/*
 * Reuses WebActivity's loading and back handling with its own layout and its own page table; only
 * the choice of page differs.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.loepalzo.dieji.R
import org.jetbrains.anko.startActivity

/** The agreements, served by the server: type 0 用户协议, 1 隐私政策, 2 购买协议. */
class PrivacyActivity : WebActivity() {

    companion object {
        private val PAGES = arrayOf("用户协议" to "userAgreement", "隐私政策" to "privacyPolicy", "购买协议" to "buyAgreement")

        fun start(context: Context, type: Int) = context.startActivity<PrivacyActivity>("type" to type)
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy

    /**
     * An out-of-range type such as 3 or -1 falls back to the first page, and a missing type reads
     * as 0.
     */
    override fun page(): Pair<String, String> = PAGES.getOrElse(intent.getIntExtra("type", 0)) { PAGES[0] }
}
