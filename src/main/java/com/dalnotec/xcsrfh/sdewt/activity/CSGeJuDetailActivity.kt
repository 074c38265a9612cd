/*
 * Asks the 格局 endpoint once on start and shows the returned 格局 name and text. The request carries
 * either a celebrity id or a solar time plus the 子时 flag. The two launchers set different extras,
 * and a non-empty key_id takes precedence.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_cs_ge_ju_detail.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** 格局 of a chart, given by its solar time (and 子时 rule) or, for a celebrity, by id. */
class CSGeJuDetailActivity : BaseActivity() {

    /**
     * obj defaults to an empty GeJu, so a reply without obj shows blank text.
     */
    class GeJuResp(var code: Int = 0, var msg: String = "", var obj: GeJu = GeJu()) {
        class GeJu(var geJu: String = "", var content: String = "")
    }

    override fun getLayoutId(): Int = R.layout.activity_cs_ge_ju_detail

    override fun init() {
        topBar.setTitle("格局")
        topBar.addLeftBackImageButton().singleClick { finish() }
        val id = intent.getStringExtra("key_id").orEmpty()
        val request = RxHttp.postForm("api/baZi/getGeJuDetail").add("appid", "YOUR_APP_ID")
        if (id.isEmpty()) {
            request.add("solarTime", intent.getStringExtra("key_solar_time").orEmpty())
                .add("isSplitZiShi", if (intent.getBooleanExtra("key_is_split_zi_shi", true)) 1 else 0)
        } else {
            request.add("baZiCelebrityId", id)
        }
        showLoading("正在加载")
        request.asClass(GeJuResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    tvGeJu.text = it.obj.geJu
                    tvContent.text = it.obj.content
                } else {
                    // A failing code shows the server message, or a generic tip when that message
                    // is empty; a network error asks the user to retry.
                    showErrorTip(topBar, it.msg.ifEmpty { "未获取到数据" })
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "未获取到数据，请重试")
            })
    }

    companion object {
        fun start(context: Context, solarTime: String, isSplitZiShi: Boolean) {
            context.startActivity<CSGeJuDetailActivity>("key_solar_time" to solarTime, "key_is_split_zi_shi" to isSplitZiShi)
        }

        fun startWithId(context: Context, id: String) {
            context.startActivity<CSGeJuDetailActivity>("key_id" to id)
        }
    }
}
