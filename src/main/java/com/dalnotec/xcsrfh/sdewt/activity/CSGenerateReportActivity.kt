package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.fragment.CSReportDetailTabFragment
import kotlinx.android.synthetic.main.activity_cs_generate_report.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 排盘报告 from the tools list: pick a saved case (SelectComposingStickCaseActivity, type 2) and
 * generate or read its report in CSGenerateReportFragment.
 */
class CSGenerateReportActivity : BaseActivity() {

    companion object Launcher {
        private const val CASE_TYPE = 2

        fun start(context: Context) {
            context.startActivity<CSGenerateReportActivity>()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_cs_generate_report

    override fun init() {
        topBar.setTitle("排盘报告")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        tvSelectCase.setOnClickListener { SelectComposingStickCaseActivity.start(mContext, CASE_TYPE) }
    }

    /** Tag 10001 carries the picked case; its position is the type this screen asked with. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventBusBean) {
        val case = bean.data as? ComposingStickCaseModel
        if (bean.tag == 10001 && bean.position == CASE_TYPE && case != null) {
            tvSelectCase.text = "案例：" + case.caseName + " >"
            supportFragmentManager.beginTransaction()
                .replace(R.id.flCaseReport, CSReportDetailTabFragment.newInstance(case)).commit()
        }
    }
}
