/*
 * Shows a fixed three-step guide in a single list with a back button that closes the screen;
 * nothing is loaded from outside the app.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalnotec.xcsrfh.sdewt.adapter.InstallGuideAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.InstallGuideModel
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_install_guide.*
import org.jetbrains.anko.startActivity

/** How to install the downloaded update when it did not install. */
class InstallGuideActivity : BaseActivity() {

    companion object {
        fun start(context: Context) = context.startActivity<InstallGuideActivity>()
    }

    override fun getLayoutId(): Int = R.layout.activity_install_guide

    override fun init() {
        initStatusBar()
        topBar.setTitle("安装指引")
        // Back simply finishes, as there is no state to undo.
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        val adapter = InstallGuideAdapter()
        rvGuide.layoutManager = LinearLayoutManager(this)
        rvGuide.adapter = adapter
        // The steps are built in place and shown in list order; each model gets a number, a
        // heading and a longer text.
        adapter.setList(listOf(
            InstallGuideModel("1", "找到安装包", "下载完成后，在通知栏点击下载完成的提示，或在文件管理的“下载”目录中找到安装包。"),
            InstallGuideModel("2", "允许安装应用", "如提示“禁止安装未知应用”，请进入设置，为浏览器或文件管理打开“允许安装未知应用”。"),
            InstallGuideModel("3", "完成安装", "返回安装包，点击“安装”，安装完成后打开新版本即可。")
        ))
    }
}
