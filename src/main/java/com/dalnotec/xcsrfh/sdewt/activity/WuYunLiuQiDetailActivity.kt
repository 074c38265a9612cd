/*
 * Shows a titled text screen whose title and body come from the launching intent. The top-bar back
 * button closes it through a 400 ms debounce.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import kotlinx.android.synthetic.main.activity_wu_yun_liu_qi_detail.*

class WuYunLiuQiDetailActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_wu_yun_liu_qi_detail
    }

    override fun init() {
        // The fallback is used only when the "title" extra is missing; an empty title is shown as
        // it is, unlike the content below.
        topBar.setTitle(intent.getStringExtra("title")?:"解析")


        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener(DebounceClickListener(backButton,400L,this))

        val content = intent.getStringExtra("key_content")
        tvContent.text = if (content.isNullOrEmpty()) "暂无解析" else content
    }



}
