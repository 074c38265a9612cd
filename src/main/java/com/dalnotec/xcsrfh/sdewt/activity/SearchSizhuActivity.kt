/*
 * The four pillars start from the current moment's eight characters, and SiZhuPicker links
 * siZhuAdapter with ganZhiAdapter, focused on index 0. A search sends the four pillars to
 * api/siZhu/searchSiZhuDate, gated by the funcSiZhu use counter, and fills the date list. A use is
 * counted only on a 200 reply. Tapping a date opens ComposingStickDetailTabActivity with that
 * date, the chosen sex tab and the pillars joined by spaces.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.nlf.calendar.Solar
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuBaZiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuDateAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuPicker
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

    /**
     * On code 200, obj holds the matching dates.
     */
    class SiZhuDateResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<SiZhuDateModel> = arrayListOf())

    /**
     * The name under which FuncSwitchUtils both gates and counts this search.
     */
    private val funcName = "funcSiZhu"
    private val siZhuAdapter = SiZhuSelectAdapter()
    private val ganZhiAdapter = SiZhuBaZiAdapter()
    private val dateAdapter = SiZhuDateAdapter()

    override fun getLayoutId(): Int = R.layout.activity_search_sizhu

    override fun init() {
        topBar.setTitle("四柱查询")
        topBar.addLeftBackImageButton().singleClick { finish() }
        // The defaults come from the lunar library: the current Solar date, converted to Lunar,
        // then its EightChar.
        val ec = Solar.fromDate(Date()).lunar.eightChar
        siZhuAdapter.setList(arrayListOf(
            SiZhuSelectModel("年柱", ec.yearGan, ec.yearZhi, true, true),
            SiZhuSelectModel("月柱", ec.monthGan, ec.monthZhi, true, true),
            SiZhuSelectModel("日柱", ec.dayGan, ec.dayZhi, true, true),
            SiZhuSelectModel("时柱", ec.timeGan, ec.timeZhi, true, true)
        ))
        rvSiZhu.layoutManager = GridLayoutManager(mContext, 4)
        rvSiZhu.adapter = siZhuAdapter
        rvGanZhi.layoutManager = GridLayoutManager(mContext, 6)
        rvGanZhi.adapter = ganZhiAdapter
        rvDate.layoutManager = LinearLayoutManager(mContext)
        rvDate.adapter = dateAdapter
        dateAdapter.setOnItemClickListener { _, _, position ->
            val date = dateAdapter.getItem(position).formatDate
            // The same date fills both date arguments; the pillars string is the four pillars
            // joined by spaces.
            ComposingStickDetailTabActivity.start(mContext, 0, date, date, "", "", "", tabSex.currentTab,
                pillars().joinToString(" "), 0, groupId = 0L)
        }
        tabSex.setTabData(arrayOf("男", "女"))
        tvSearch.singleClick { search() }
        SiZhuPicker(siZhuAdapter, ganZhiAdapter).focus(0, true)
    }

    /**
     * Each pillar is its two values concatenated; the list holds four entries in year, month, day,
     * hour order, because init builds four.
     */
    private fun pillars() = siZhuAdapter.data.map { it.tianGanValue + it.diZhinValue }

    private fun search() {
        // A locked function stops here, before any loading or request.
        if (!FuncSwitchUtils.canUseFunc(funcName)) {
            onFuncLocked()
            return
        }
        // p[0] to p[3] follow the order pillars() returns: year, month, day, hour.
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
                // Any non-200 reply clears the list, so earlier results are not left under the
                // error.
                dateAdapter.setList(if (it.code == 200) it.obj else null)
                if (it.code != 200) {
                    showErrorTip(topBar, it.msg.ifEmpty { "查询失败，请重试" })
                } else {
                    // Only a 200 reply counts a use, including one that finds no dates.
                    FuncSwitchUtils.recordFuncUse(funcName)
                    if (it.obj.isEmpty()) showTip(topBar, "没有对应的日期，请检查四柱")
                }
            }, {
                hideLoading()
                // A network failure clears the list as well.
                dateAdapter.setList(null)
                showErrorTip(topBar, "查询失败，请重试")
            })
    }
}
