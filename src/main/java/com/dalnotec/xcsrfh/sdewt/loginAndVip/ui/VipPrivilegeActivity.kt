/*
 * Sets up a WebActivity with its own layout and the page pair 会员特权 and vipPrivilege. start opens
 * it.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.content.Context
import com.dalnotec.xcsrfh.sdewt.activity.WebActivity
import com.loepalzo.dieji.R
import org.jetbrains.anko.startActivity

/** The VIP privileges page, served by the server. */
class VipPrivilegeActivity : WebActivity() {

    companion object {
        fun start(context: Context) = context.startActivity<VipPrivilegeActivity>()
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_privilege

    override fun page(): Pair<String, String> = "会员特权" to "vipPrivilege"
}
