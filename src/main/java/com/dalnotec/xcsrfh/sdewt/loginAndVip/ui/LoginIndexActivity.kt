package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.content.Context
import com.dalnotec.stub.signin.SignInStandIn
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_login_index.*
import org.jetbrains.anko.startActivity

/** Signs the user in by name through the sign-in stand-in; [start] with toVip opens the VIP centre afterwards. */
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
        val userId = SignInStandIn.signIn(name)
        if (userId == null) {
            showTopBarTip(topBar, "请输入昵称")
            return
        }
        UserManager.getInstance().saveUser(UserModel(userId, name, name, "1"))
        MineFragment.setNeedRefresh(true)
        if (intent.getBooleanExtra("toVip", false)) VipCenterActivity.start(this)
        finish()
    }
}
