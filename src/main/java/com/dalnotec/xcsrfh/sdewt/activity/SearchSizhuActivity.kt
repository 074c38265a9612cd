package com.dalnotec.xcsrfh.sdewt.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.nlf.calendar.Solar
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuBaZiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuDateAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuSelectAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuDateModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuSelectModel
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_search_sizhu.*
import rxhttp.wrapper.param.RxHttp
import java.util.Date

/** 四柱查询: pick the eight characters, list the solar dates that carry them, open one as a chart. */
class SearchSizhuActivity : BaseActivity() {

    class SiZhuDateResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<SiZhuDateModel> = arrayListOf())

    private val funcName = "funcSiZhu"
    private val siZhuAdapter = SiZhuSelectAdapter()
    private val ganZhiAdapter = SiZhuBaZiAdapter()
    private val dateAdapter = SiZhuDateAdapter()

    override fun getLayoutId(): Int = R.layout.activity_search_sizhu

    override fun init() {
        topBar.setTitle("四柱查询")
        topBar.addLeftBackImageButton().singleClick { finish() }
        val ec = Solar.fromDate(Date()).lunar.eightChar
        siZhuAdapter.setList(arrayListOf(
            SiZhuSelectModel("年柱", ec.yearGan, ec.yearZhi, true, true),
            SiZhuSelectModel("月柱", ec.monthGan, ec.monthZhi, true, true),
            SiZhuSelectModel("日柱", ec.dayGan, ec.dayZhi, true, true),
            SiZhuSelectModel("时柱", ec.timeGan, ec.timeZhi, true, true)
        ))
        rvSiZhu.layoutManager = GridLayoutManager(mContext, 4)
        rvSiZhu.adapter = siZhuAdapter
        siZhuAdapter.addChildClickViewIds(R.id.tvTianGan, R.id.tvDiZhi)
        siZhuAdapter.setOnItemChildClickListener { _, view, position -> focus(position, view.id == R.id.tvTianGan) }
        rvGanZhi.layoutManager = GridLayoutManager(mContext, 6)
        rvGanZhi.adapter = ganZhiAdapter
        ganZhiAdapter.setOnItemClickListener { _, _, position -> choose(ganZhiAdapter.getItem(position)) }
        rvDate.layoutManager = LinearLayoutManager(mContext)
        rvDate.adapter = dateAdapter
        dateAdapter.setOnItemClickListener { _, _, position ->
            val date = dateAdapter.getItem(position).formatDate
            ComposingStickDetailTabActivity.start(mContext, 0, date, date, "", "", "", tabSex.currentTab,
                pillars().joinToString(" "), 0, groupId = 0L)
        }
        tabSex.setTabData(arrayOf("男", "女"))
        tvSearch.singleClick { search() }
        focus(0, true)
    }

    private fun pillars() = siZhuAdapter.data.map { it.tianGanValue + it.diZhinValue }

    /** The stems or the branches are offered for the focused cell. */
    private fun focus(row: Int, gan: Boolean) {
        siZhuAdapter.baseCheckPosition = row
        siZhuAdapter.tianGanSelected = gan
        siZhuAdapter.notifyDataSetChanged()
        ganZhiAdapter.setList((if (gan) GAN else ZHI).map { it.toString() })
    }

    /** A chosen stem moves on to its branch, a chosen branch to the next pillar's stem. */
    private fun choose(value: String) {
        val row = siZhuAdapter.baseCheckPosition
        val item = siZhuAdapter.getItem(row)
        if (siZhuAdapter.tianGanSelected) {
            item.tianGanValue = value
            item.isTianGanSelect = true
            focus(row, false)
        } else {
            item.diZhinValue = value
            item.isDiZhiSelect = true
            focus((row + 1) % 4, true)
        }
    }

    private fun search() {
        if (!FuncSwitchUtils.canUseFunc(funcName)) {
            onFuncLocked()
            return
        }
        val p = pillars()
        showLoading("正在查询")
        RxHttp.postForm("api/siZhu/searchSiZhuDate")
            .add("appid", "YOUR_APP_ID")
            .add("yearPillar", p[0])
            .add("monthPillar", p[1])
            .add("dayPillar", p[2])
            .add("hourPillar", p[3])
            .asClass(SiZhuDateResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                dateAdapter.setList(if (it.code == 200) it.obj else null)
                if (it.code != 200) {
                    showErrorTip(topBar, it.msg.ifEmpty { "查询失败，请重试" })
                } else {
                    FuncSwitchUtils.recordFuncUse(funcName)
                    if (it.obj.isEmpty()) showTip(topBar, "没有对应的日期，请检查四柱")
                }
            }, {
                hideLoading()
                dateAdapter.setList(null)
                showErrorTip(topBar, "查询失败，请重试")
            })
    }

    companion object {
        private const val GAN = "甲乙丙丁戊己庚辛壬癸"
        private const val ZHI = "子丑寅卯辰巳午未申酉戌亥"
    }
}
