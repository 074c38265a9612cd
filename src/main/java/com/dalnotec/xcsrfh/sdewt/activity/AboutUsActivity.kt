/*
 * Sets up the title bar and back button and shows the installed versionName from the package
 * manager. It opens PrivacyActivity with 0 for the user agreement or 1 for the privacy policy.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_about_us.*

/** The app's name and version, with the user agreement and privacy policy. */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun init() {
        initStatusBar()
        topBar.setTitle("关于我们")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        tvVersion.text = "版本 ${packageManager.getPackageInfo(packageName, 0).versionName}"
        tvUserAgreement.setOnClickListener { PrivacyActivity.start(this, 0) }
        tvPrivacy.setOnClickListener { PrivacyActivity.start(this, 1) }
    }
}
