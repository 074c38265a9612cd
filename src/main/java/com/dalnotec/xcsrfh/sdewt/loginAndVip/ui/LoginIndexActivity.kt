/*
 * Signs in with the typed name, then asks api/userIsVip for that user's membership before saving
 * anything. Only a 200 answer stores the user, flags MineFragment to refresh and closes the page,
 * first opening the VIP centre when toVip was set. A failed or non-200 answer leaves the user
 * signed out and shows a tip.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.content.Context
import com.dalnotec.stub.signin.SignInStandIn
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.ApiModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_login_index.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** Signs the user in by name through the sign-in stand-in and takes the user's membership from the server; [start] with toVip opens the VIP centre afterwards. */
class LoginIndexActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, toVip: Boolean = false) {
            context.startActivity<LoginIndexActivity>("toVip" to toVip)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login_index

    override fun init() {
        initStatusBar()
        topBar.setTitle("登录")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        tvLogin.setOnClickListener { login() }
    }

    private fun login() {
        val name = etName.text.toString().trim()
        // A null id stops the sign-in here, before any request is sent.
        val userId = SignInStandIn.signIn(name)
        if (userId == null) {
            showTopBarTip(topBar, "请输入昵称")
            return
        }
        // The membership comes from the server's record of the user, as FuncSwitchUtils reads it.
        RxHttp.postForm("api/userIsVip")
            .add("appid", "YOUR_APP_ID")
            .add("userId", userId)
            .asClass(ApiModel::class.java)
            .to(RxLife.to(this))
            .subscribe({ apiModel ->
                if (apiModel.code != 200) {
                    showTopBarTip(topBar, "登录失败")
                    return@subscribe
                }
                // The name fills both username and nickName. loginType "1" makes MineFragment and
                // UserActivity show the username.
                UserManager.getInstance().saveUser(UserModel(userId, name, name, "1", apiModel.obj.vipDays, apiModel.obj.isVip))
                MineFragment.setNeedRefresh(true)
                // Reads the extra that start put in, and it defaults to false when the page was
                // opened some other way.
                if (intent.getBooleanExtra("toVip", false)) VipCenterActivity.start(this)
                finish()
            }, { showTopBarTip(topBar, "登录失败") })
    }
}
