/*
 * Collects two cases into the cases slots from events posted while
 * SelectComposingStickCaseActivity is used, then asks api/synastry/getSynastryChart to compare the
 * two case ids. The reply's Synastry is spread over eleven lists, each with its own adapter and
 * RecyclerView, and the result area is made visible. The two slots are the only state kept between
 * picks, and each create sends whatever they hold at that moment.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.MultiChartCompareInfoAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.MultiChartTableParentAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.ScDetailInfoAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.ScDetailNaYinAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.ScDetailWuXingAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuInfoAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SynastryChartListAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SynastryDaYunAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.WuXingDetailAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.NounParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.MultiChartTableParentModel1
import com.dalnotec.xcsrfh.sdewt.entity.SCDaYunYearMapModel
import com.dalnotec.xcsrfh.sdewt.entity.SCDetailItemModel
import com.dalnotec.xcsrfh.sdewt.entity.SCSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.SynastryChartListModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_synastry_chart_create.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** 合盘: pick two saved cases (SelectComposingStickCaseActivity, types 0 and 1) and compare their charts. */
class SynastryChartCreateActivity : BaseActivity() {

    /**
     * obj is read only when code is 200.
     */
    class SynastryResp(var code: Int = 0, var msg: String = "", var obj: Synastry = Synastry())

    /** Lists with a header row start with it (row 0); info is a three-column grid. */
    class Synastry(
        var chart: SynastryChartListModel = SynastryChartListModel(),
        var siZhuLeft: ArrayList<SCSiZhuModel> = arrayListOf(),
        var siZhuRight: ArrayList<SCSiZhuModel> = arrayListOf(),
        var daYunLeft: ArrayList<SCDaYunYearMapModel> = arrayListOf(),
        var daYunRight: ArrayList<SCDaYunYearMapModel> = arrayListOf(),
        var info: ArrayList<String> = arrayListOf(),
        var table: ArrayList<MultiChartTableParentModel1> = arrayListOf(),
        var detail: ArrayList<SCDetailItemModel> = arrayListOf(),
        var naYin: ArrayList<SCDetailItemModel> = arrayListOf(),
        var wuXing: ArrayList<SCDetailItemModel> = arrayListOf(),
        var xiJi: ArrayList<SCDetailItemModel> = arrayListOf()
    )

    /**
     * Index 0 is the left case and index 1 the right; both must be set before create sends
     * anything.
     */
    private val cases = arrayOfNulls<ComposingStickCaseModel>(2)
    private val pairAdapter = SynastryChartListAdapter()
    private val siZhuAdapter1 = SiZhuInfoAdapter()
    private val siZhuAdapter2 = SiZhuInfoAdapter()
    private val daYunAdapter1 = SynastryDaYunAdapter()
    private val daYunAdapter2 = SynastryDaYunAdapter()
    private val infoAdapter = MultiChartCompareInfoAdapter()
    private val tableAdapter = MultiChartTableParentAdapter()
    private val detailAdapter = ScDetailInfoAdapter()
    private val naYinAdapter = ScDetailNaYinAdapter()
    private val wuXingAdapter = WuXingDetailAdapter()
    private val xiJiAdapter = ScDetailWuXingAdapter()

    override fun getLayoutId(): Int = R.layout.activity_synastry_chart_create

    override fun init() {
        topBar.setTitle("合盘")
        topBar.addLeftBackImageButton().singleClick { finish() }
        // 0 and 1 name the slot being picked for, the same indices onEvent accepts.
        tvCase1.singleClick { SelectComposingStickCaseActivity.start(mContext, 0) }
        tvCase2.singleClick { SelectComposingStickCaseActivity.start(mContext, 1) }
        tvCreate.singleClick { create() }
        // All eleven lists are wired through bind: the pillar lists use 4 columns, info uses 3,
        // and the two daYun lists scroll horizontally.
        bind(rvPair, pairAdapter, LinearLayoutManager(mContext))
        bind(rvSiZhu1, siZhuAdapter1, GridLayoutManager(mContext, 4))
        bind(rvSiZhu2, siZhuAdapter2, GridLayoutManager(mContext, 4))
        bind(rvDaYun1, daYunAdapter1, LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        bind(rvDaYun2, daYunAdapter2, LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        bind(rvInfo, infoAdapter, GridLayoutManager(mContext, 3))
        bind(rvTable, tableAdapter, LinearLayoutManager(mContext))
        bind(rvDetail, detailAdapter, LinearLayoutManager(mContext))
        bind(rvNaYin, naYinAdapter, LinearLayoutManager(mContext))
        bind(rvWuXing, wuXingAdapter, LinearLayoutManager(mContext))
        bind(rvXiJi, xiJiAdapter, LinearLayoutManager(mContext))
        tableAdapter.setSeparatorAndStyle(1, 1)
        // a body row with an explanation shows it, where the switch lets 合盘释义 be shown
        detailAdapter.setOnItemClickListener { _, _, position ->
            val item = detailAdapter.getItem(position)
            // position > 0 skips the header row at index 0; an empty paraphrase or the switch
            // being off makes the tap do nothing.
            if (position > 0 && item.paraphrase.isNotEmpty() && FuncSwitchUtils.isShowHePanParaphrase()) {
                NounParaphraseDialog(mContext, item.title, item.paraphrase).show()
            }
        }
    }

    /**
     * Sets the layout manager and then the adapter on one list, so each RecyclerView has both
     * before any data arrives.
     */
    private fun bind(rv: RecyclerView, adapter: BaseQuickAdapter<*, *>, manager: RecyclerView.LayoutManager) {
        rv.layoutManager = manager
        rv.adapter = adapter
    }

    /** Tag 10001 carries the picked case; its position is the slot it was picked for. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: EventBusBean) {
        // Events carrying anything but a case are ignored before the tag is even checked.
        val case = bean.data as? ComposingStickCaseModel ?: return
        // Only tag 10001 with position 0 or 1 fills a slot; any other position, e.g. 2, is dropped
        // before it can index past the two-slot array.
        if (bean.tag != 10001 || bean.position !in 0..1) return
        // A new pick replaces the slot's earlier case and its label.
        cases[bean.position] = case
        (if (bean.position == 0) tvCase1 else tvCase2).text = case.caseName
    }

    private fun create() {
        val left = cases[0]
        val right = cases[1]
        // Either slot still empty stops the request with a tip.
        if (left == null || right == null) {
            showTip(topBar, "请先选择两个案例")
            return
        }
        showLoading("正在合盘")
        RxHttp.postForm("api/synastry/getSynastryChart")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseIdLeft", left.id)
            .add("caseIdRight", right.id)
            .asClass(SynastryResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                // A non-200 reply leaves any earlier result on screen.
                if (it.code == 200) show(it.obj) else showErrorTip(topBar, it.msg.ifEmpty { "合盘失败" })
            }, {
                hideLoading()
                showErrorTip(topBar, "合盘失败，请重试")
            })
    }

    /**
     * Each setList replaces the previous comparison's rows; the single chart is wrapped in a
     * one-item list.
     */
    private fun show(s: Synastry) {
        // The result area stays visible after later failures, still showing the last successful
        // comparison.
        viewResult.visibility = View.VISIBLE
        pairAdapter.setList(listOf(s.chart))
        siZhuAdapter1.setList(s.siZhuLeft)
        siZhuAdapter2.setList(s.siZhuRight)
        daYunAdapter1.setList(s.daYunLeft)
        daYunAdapter2.setList(s.daYunRight)
        infoAdapter.setList(s.info)
        tableAdapter.setList(s.table)
        detailAdapter.setList(s.detail)
        naYinAdapter.setList(s.naYin)
        wuXingAdapter.setList(s.wuXing)
        xiJiAdapter.setList(s.xiJi)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<SynastryChartCreateActivity>()
        }
    }
}
