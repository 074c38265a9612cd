/*
 * Fetches the report for the given solar time, sex, type and id. Only when the report qualifies
 * does it store the raw obj JSON in preferences and then build the two tabs. The store must happen
 * before BaZiBasicInfoFragment is added, because that fragment reads the stored report and
 * receives only a boolean as its argument.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.view.View
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailModel
import com.dalnotec.xcsrfh.sdewt.fragment.BaZiBasicInfoFragment
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import kotlinx.android.synthetic.main.activity_cs_report_detail_tab.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * A finished report from the report list: 基本信息 (BaZiBasicInfoFragment, which reads the report
 * saved under key_cs_report_detail_model) and the HTML report.
 */
class CSReportDetailTabActivity : BaseActivity() {

    companion object {
        /**
         * reportType defaults to "0" and reportId to empty; both are sent exactly as given.
         */
        fun start(context: Context, solarTime: String, sex: Int, reportType: String = "0", reportId: String = "") {
            context.startActivity<CSReportDetailTabActivity>(
                "key_solar_time" to solarTime,
                "key_sex" to sex,
                "key_report_type" to reportType,
                "key_report_id" to reportId
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_cs_report_detail_tab

    override fun init() {
        topBar.setTitle("案例解析")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        loadReport()
    }

    private fun loadReport() {
        showLoading("正在加载解析")
        val request = RxHttp.postForm("api/baZi/getPaiPanReportOnDataType")
        request.add("appid", "YOUR_APP_ID")
        request.add("userId", UserManager.getInstance().getUserId())
        request.add("solarTime", intent.getStringExtra("key_solar_time"))
        request.add("sex", intent.getIntExtra("key_sex", 0))
        request.add("reportType", intent.getStringExtra("key_report_type"))
        request.add("reportId", intent.getStringExtra("key_report_id"))
        // Read as JSON so the stored report keeps every field BaZiBasicInfoFragment reads.
        request.asClass(JsonObject::class.java).to(RxLife.to(this)).subscribe({ resp ->
            hideLoading()
            val obj = resp.getAsJsonObject("obj")
            val model = obj?.let { Gson().fromJson(it, ReportDetailModel::class.java) }
            // Only code 200 with reportStatus 1 counts. Any other reply, including one with a
            // missing obj, shows the retry tip and no tabs.
            if (resp.get("code")?.asInt == 200 && model?.reportStatus == 1) {
                // Overwrites whatever report was stored under this key before, so only one report
                // is kept at a time.
                SpHelper(mContext, "sp_name_cs_detail_data").putString("key_cs_report_detail_model", obj.toString())
                showReport(model.paiPanReport.report)
            } else {
                showTopBarTip(topBar, "未获取到解析数据，请退出重试")
            }
        }, {
            hideLoading()
            showTopBarTip(topBar, "未获取到解析数据，请退出重试")
        })
    }

    private fun showReport(html: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContent, BaZiBasicInfoFragment.newInstance(false)).commitAllowingStateLoss()
        wvReport.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        // Tabs are set only after a successful load. Position 0 shows the fragment container and
        // position 1 the WebView, never both at once.
        tabLayout.setTabData(arrayOf("基本信息", "解析报告"))
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                flContent.visibility = if (position == 0) View.VISIBLE else View.GONE
                wvReport.visibility = if (position == 1) View.VISIBLE else View.GONE
            }

            override fun onTabReselect(position: Int) {}
        })
    }
}
