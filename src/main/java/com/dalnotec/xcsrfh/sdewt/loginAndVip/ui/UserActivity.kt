/*
 * Shows the signed-in user's name, id and VIP state once, in init, so a purchase started from here
 * is not reflected until the page reopens. Sign-out clears the user, flags MineFragment to refresh
 * and closes the page.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_user.*

/** 个人中心: the signed-in user, the VIP state and sign-out. */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        initStatusBar()
        topBar.setTitle("个人中心")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        val manager = UserManager.getInstance()
        val user = manager.user
        // loginType "1" shows the username, and any other value shows the nickName.
        tvName.text = if ("1" == user.loginType) user.username else user.nickName
        tvUserId.text = "ID：${user.userId}"
        tvVip.text = if (manager.isVip()) "会员" else "未开通会员"
        tvOpenVip.setOnClickListener { VipCenterActivity.start(this) }
        tvLogout.setOnClickListener {
            manager.logout()
            MineFragment.setNeedRefresh(true)
            finish()
        }
    }
}
