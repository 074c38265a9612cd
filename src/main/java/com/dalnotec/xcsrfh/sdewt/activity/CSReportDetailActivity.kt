/*
 * Shows a detailed chart report, taking its data either from a bundled JSON asset in example mode
 * or from a form POST to the server, and in both cases stores it in reportModel. bindReportData
 * then fills the header texts, the party percentages, the DeLing row, the pillar grid, the
 * four-pillars view and a WebView with reworked HTML. setupTabLayout and showWuXingValues(0) run
 * only after reportModel is set, because the tab listener redraws the five element bars from that
 * stored model. Each bar animates from its current fill ratio to the new value, with progress
 * scaled by progressUnit.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.loepalzo.dieji.R
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiReportInfoAdapter
import com.dalnotec.xcsrfh.sdewt.dialog.SystemTipsDialog
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailModel
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailResp
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.AssetUtils
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.PercentUtils
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import kotlinx.android.synthetic.main.activity_cs_report_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import rxhttp.wrapper.param.RxHttp

/**
 * 案例解析页
 */
@SuppressLint("SetTextI18n")
class CSReportDetailActivity : BaseActivity() {

    companion object {
        /**
         * The reportType argument is stored under "key_report_id", read back into reportId by
         * init, and sent to the server as the reportType field.
         */
        fun start(context: Context, solarTime: String, sex: Int, isExample: Boolean = false, reportType: String = "0") {
            context.startActivity<CSReportDetailActivity>(
                "key_solar_time" to solarTime,
                "key_sex" to sex,
                "key_is_example" to isExample,
                "key_report_id" to reportType
            )
        }
    }

    private lateinit var mAdapter: BaZiReportInfoAdapter
    private var reportModel: ReportDetailModel? = null
    /**
     * Defaults to "0" when the extra is missing; loadReport posts it as reportType.
     */
    private var reportId = "0"
    private var isExample = false
    /**
     * Scales integer progress so bars animate in fine steps; an energy of 37 on a max of 100 *
     * 1000 becomes progress 37000 of 100000.
     */
    private val progressUnit = 1000
    private val animDuration = 800L

    /**
     * Kept as fields so the next tab switch can pause the bars that are still animating before
     * starting new ones.
     */
    private var goldAnimator: ObjectAnimator? = null
    private var woodAnimator: ObjectAnimator? = null
    private var waterAnimator: ObjectAnimator? = null
    private var fireAnimator: ObjectAnimator? = null
    private var earthAnimator: ObjectAnimator? = null

    /**
     * The recycler view must be set up before any data is bound, because mAdapter is lateinit and
     * bindReportData calls setList on it.
     */
    override fun init() {
        topBar.setTitle("案例解析")
        topBar.addLeftBackImageButton().onQuickClick { finish() }

        showSystemTips()
        initRecyclerView()

        isExample = intent.getBooleanExtra("key_is_example", false)
        reportId = intent.getStringExtra("key_report_id") ?: "0"

        // Example mode binds synchronously from the asset, shows the example overlay images and
        // hides the feedback entry.
        if (isExample) {
            tvErrorFeedback.visibility = View.GONE
            val json: String = AssetUtils.readAsset("json_data/cs_report_example.json")
            reportModel = Gson().fromJson(json, ReportDetailModel::class.java)
            bindReportData(reportModel!!)
            setupTabLayout()
            showWuXingValues(0)
            ivExample1.visibility = View.VISIBLE
            ivExample2.visibility = View.VISIBLE
            ivExample3.visibility = View.VISIBLE
            ivExample5.visibility = View.VISIBLE
        } else {
            ivExample1.visibility = View.GONE
            ivExample2.visibility = View.GONE
            ivExample3.visibility = View.GONE
            ivExample5.visibility = View.GONE
            // Live mode shows the feedback entry and loads the report asynchronously; tabs and
            // bars are set up only once the response arrives.
            tvErrorFeedback.visibility = View.VISIBLE
            tvErrorFeedback.onQuickClick { FeedbackCenterActivity.start(mContext) }
            loadReport()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_cs_report_detail

    private fun showSystemTips() {
        SystemTipsDialog(mContext).show()
    }

    private fun initRecyclerView() {
        mAdapter = BaZiReportInfoAdapter()
        // Five columns, so the header item and the baZiVos items flow into rows of five cells.
        rvComposingStick.layoutManager = GridLayoutManager(mContext, 5)
        rvComposingStick.adapter = mAdapter
    }

    private fun loadReport() {
        // The loading indicator is shown before the extras are checked.
        showLoading("正在加载解析")
        val input = intent.getStringExtra("key_solar_time")
        val sex = intent.getIntExtra("key_sex", -1)
        // A sex of -1 is the default when the extra is absent, so a missing sex or an empty solar
        // time closes the screen.
        if (sex == -1 || TextUtils.isEmpty(input)) {
            toast("请重新选择您的信息")
            finish()
            return
        }
        val request = RxHttp.postForm("api/baZi/getPaiPanReportOnDataType")
        request.add("appid", "YOUR_APP_ID")
        request.add("userId", UserManager.getUser().userId)
        request.add("solarTime", input)
        request.add("sex", sex)
        request.add("reportType", reportId)
        // The subscription is bound to this activity through RxLife; both callbacks hide the
        // loading indicator first.
        request.asClass(ReportDetailResp::class.java).to(RxLife.to(this)).subscribe(
            { resp ->
                hideLoading()
                // Only code 200 is treated as success; any other code shows the server message in
                // the top bar and leaves the screen empty.
                if (resp.code == 200) {
                    reportModel = resp.obj
                    bindReportData(resp.obj)
                    setupTabLayout()
                    showWuXingValues(0)
                } else {
                    showTopBarTip(topBar, resp.msg)
                }
            },
            {
                // Network or parse failures end here with a fixed retry hint.
                hideLoading()
                showTopBarTip(topBar, "未获取到解析数据，请退出重试")
            }
        )
    }

    /**
     * Flagged with isTitle so the adapter can render this item as the label row at the top of the
     * grid.
     */
    private fun buildHeaderModel(): BaZiListOnSiZhuModel {
        return BaZiListOnSiZhuModel().apply {
            isTitle = true
            title = "日期"
            zhuXin = "主星"
            tianGan = "天干"
            diZhi = "地支"
            kongWang = "空亡"
            naYin = "纳音"
        }
    }

    private fun bindReportData(model: ReportDetailModel) {
        tvCalenderDate.text = "阳历：${model.dateFormat}"
        tvZodiac.text = "生肖：${model.animal}"
        tvLunarCalenderDate.text = "农历：${model.baZi.lunarDateFormat}"

        try {
            // accomplice and differentAccomplice are strings parsed with toInt; a non-numeric
            // value throws and lands in the catch, which empties the ratio bar and leaves the
            // percentage labels unchanged.
            val tongDang = model.baZiOpinion.accomplice.toInt()
            val yiDang = model.baZiOpinion.differentAccomplice.toInt()
            val total = tongDang + yiDang
            // For accomplice "6" and differentAccomplice "4", total is 10 and the ratios passed on
            // are 0.6 and 0.4.
            val tongDangPercent = PercentUtils.calcPercent(tongDang / total.toDouble(), 100.0, 0).toInt()
            val yiDangPercent = PercentUtils.calcPercent(yiDang / total.toDouble(), 100.0, 0).toInt()
            tvTongDangPercent.text = "同党 ${tongDangPercent}%"
            tvYiDangPercent.text = "异党 ${yiDangPercent}%"
            progressBarWXSystem.setRatios(model.baZiOpinion.accomplice.toInt(), model.baZiOpinion.differentAccomplice.toInt())
        } catch (e: Exception) {
            progressBarWXSystem.setRatios(0, 0)
        }

        // The DeLing text for the month branch is split on the full-width semicolon, and exactly
        // five pieces are read, one per text view.
        val deLing = DeLingUtils.getDeLing(model.baZi.diZhiMonth)
        val deLings = deLing.split("；")
        if (deLings.isEmpty()) {
            viewDeLing?.visibility = View.GONE
        } else {
            viewDeLing?.visibility = View.VISIBLE
            setDeLingText(tvDeLing1, deLings[0])
            setDeLingText(tvDeLing2, deLings[1])
            setDeLingText(tvDeLing3, deLings[2])
            setDeLingText(tvDeLing4, deLings[3])
            setDeLingText(tvDeLing5, deLings[4])
        }

        // The header item goes first so the label row sits above the pillar items.
        val caseList = arrayListOf<BaZiListOnSiZhuModel>()
        caseList.add(buildHeaderModel())
        caseList.addAll(model.baZiVos)
        mAdapter.setList(caseList)

        val models = arrayListOf<SiZhuLiuTongModel>()
        model.baZiVos.forEach {
            // Only the first line of each fuXin value is passed to the four-pillars view.
            val fuXin = it.fuXin.split("\n")
            // The restrictive relation for each pillar is computed from its own stem and branch.
            models.add(SiZhuLiuTongModel(it.tianGan, it.diZhi, it.zhuXin, if (fuXin.isNotEmpty()) fuXin[0] else "", SiZhuLiuTongRelationsUtils.getRestrictiveRelation(it.tianGan, it.diZhi)))
        }
        viewFourPillars.setListSiZhu(models, false)

        // The report body is loaded last, after all native views are filled.
        loadWebContent(model.paiPanReport.report)
    }

    private fun setDeLingText(textView: TextView?, text: String) {
        textView?.text = text
        // The first character of the text selects the background color through
        // AlmanacUtil.elementColor.
        textView?.setBackgroundColor(ContextCompat.getColor(mContext, AlmanacUtil.elementColor(text.substring(0, 1))))
    }

    /**
     * An empty report body only shows a toast and leaves the WebView untouched.
     */
    private fun loadWebContent(content: String) {
        if (TextUtils.isEmpty(content)) {
            toast("未获取到详情内容")
            return
        }
        // HTML is parsed off the main thread on Dispatchers.Default, and lifecycleScope cancels
        // the work if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Default) {
            val document: Element = Jsoup.parse(content)
            document.getElementsByTag("img")?.forEach {
                // Inline image styles are dropped and images are forced to full width with auto
                // height, so wide pictures fit the WebView.
                if (it.hasAttr("style")) it.removeAttr("style")
                it.attr("width", "100%").attr("height", "auto")
            }
            document.getElementsByTag("a")?.forEach {
                // Links keep their text but lose href, so tapping them does not navigate.
                if (it.hasAttr("href")) it.removeAttr("href")
            }
            val html = document.html()
            // The WebView is touched only on the main thread; the HTML is Base64-encoded and
            // loaded with the "base64" encoding argument.
            withContext(Dispatchers.Main) {
                val encoded = Base64.encodeToString(html.toByteArray(), Base64.DEFAULT)
                wvInformation.loadData(encoded, "text/html; charset=utf-8", "base64")
            }
        }
    }

    private fun showWuXingValues(index: Int) {
        // Returns without changes until a report has been stored.
        val model = reportModel ?: return
        val op = model.baZiOpinion

        // Pause all running animators
        listOf(goldAnimator, woodAnimator, waterAnimator, fireAnimator, earthAnimator).forEach {
            if (it?.isRunning == true) it.pause()
        }

        val pbGold = progressBarGold
        val pbWood = progressBarWood
        val pbWater = progressBarWater
        val pbFire = progressBarFire
        val pbEarth = progressBarEarth

        // Current fill ratio of each bar, -1 when the bar has no max yet
        val goldPrev = if (pbGold.max > 0) pbGold.progress.toFloat() / pbGold.max else -1f
        val woodPrev = if (pbWood.max > 0) pbWood.progress.toFloat() / pbWood.max else -1f
        val waterPrev = if (pbWater.max > 0) pbWater.progress.toFloat() / pbWater.max else -1f
        val firePrev = if (pbFire.max > 0) pbFire.progress.toFloat() / pbFire.max else -1f
        val earthPrev = if (pbEarth.max > 0) pbEarth.progress.toFloat() / pbEarth.max else -1f

        var goldNew = 0
        var woodNew = 0
        var waterNew = 0
        var fireNew = 0
        var earthNew = 0

        // Index 0 shows energy percentages out of 100, index 1 element counts out of 8, and index
        // 2 hidden-stem counts out of cangGanTotal. Any other index leaves texts and max unchanged
        // and animates every bar to zero.
        when (index) {
            0 -> {
                tvGoldValue?.text = op.jingEnergy.toString() + "% " + op.jingName
                tvWoodValue?.text = op.muEnergy.toString() + "% " + op.muName
                tvWaterValue?.text = op.shuiEnergy.toString() + "% " + op.shuiName
                tvFireValue?.text = op.huoEnergy.toString() + "% " + op.huoName
                tvEarthValue?.text = op.tuEnergy.toString() + "% " + op.tuName

                pbGold.max = progressUnit * 100
                pbWood.max = progressUnit * 100
                pbWater.max = progressUnit * 100
                pbFire.max = progressUnit * 100
                pbEarth.max = progressUnit * 100

                goldNew = op.jingEnergy
                woodNew = op.muEnergy
                waterNew = op.shuiEnergy
                fireNew = op.huoEnergy
                earthNew = op.tuEnergy
            }
            1 -> {
                tvGoldValue?.text = op.jingCount.toString() + "个 " + op.jingName
                tvWoodValue?.text = op.muCount.toString() + "个 " + op.muName
                tvWaterValue?.text = op.shuiCount.toString() + "个 " + op.shuiName
                tvFireValue?.text = op.huoCount.toString() + "个 " + op.huoName
                tvEarthValue?.text = op.tuCount.toString() + "个 " + op.tuName

                pbGold.max = progressUnit * 8
                pbWood.max = progressUnit * 8
                pbWater.max = progressUnit * 8
                pbFire.max = progressUnit * 8
                pbEarth.max = progressUnit * 8

                goldNew = op.jingCount
                woodNew = op.muCount
                waterNew = op.shuiCount
                fireNew = op.huoCount
                earthNew = op.tuCount
            }
            2 -> {
                tvGoldValue?.text = op.jingCangGanCount.toString() + "个 " + op.jingName
                tvWoodValue?.text = op.muCangGanCount.toString() + "个 " + op.muName
                tvWaterValue?.text = op.shuiCangGanCount.toString() + "个 " + op.shuiName
                tvFireValue?.text = op.huoCangGanCount.toString() + "个 " + op.huoName
                tvEarthValue?.text = op.tuCangGanCount.toString() + "个 " + op.tuName

                // If this block throws, the new values stay 0 and the bars animate to empty while
                // the labels still show the counts.
                try {
                    pbGold.max = progressUnit * op.cangGanTotal
                    pbWood.max = progressUnit * op.cangGanTotal
                    pbWater.max = progressUnit * op.cangGanTotal
                    pbFire.max = progressUnit * op.cangGanTotal
                    pbEarth.max = progressUnit * op.cangGanTotal

                    goldNew = op.jingCangGanCount
                    woodNew = op.muCangGanCount
                    waterNew = op.shuiCangGanCount
                    fireNew = op.huoCangGanCount
                    earthNew = op.tuCangGanCount
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // A bar whose prior max was not positive starts from a full bar.
        goldAnimator = ObjectAnimator.ofInt(pbGold, "progress",
            if (goldPrev < 0) pbGold.max else (goldPrev * pbGold.max).toInt(), goldNew * progressUnit)
        goldAnimator?.duration = animDuration
        // The new animator replaces the reference, so only the latest one can be paused on the
        // next switch.
        goldAnimator?.start()

        woodAnimator = ObjectAnimator.ofInt(pbWood, "progress",
            if (woodPrev < 0) pbWood.max else (woodPrev * pbWood.max).toInt(), woodNew * progressUnit)
        woodAnimator?.duration = animDuration
        woodAnimator?.start()

        waterAnimator = ObjectAnimator.ofInt(pbWater, "progress",
            if (waterPrev < 0) pbWater.max else (waterPrev * pbWater.max).toInt(), waterNew * progressUnit)
        waterAnimator?.duration = animDuration
        waterAnimator?.start()

        fireAnimator = ObjectAnimator.ofInt(pbFire, "progress",
            if (firePrev < 0) pbFire.max else (firePrev * pbFire.max).toInt(), fireNew * progressUnit)
        fireAnimator?.duration = animDuration
        fireAnimator?.start()

        earthAnimator = ObjectAnimator.ofInt(pbEarth, "progress",
            if (earthPrev < 0) pbEarth.max else (earthPrev * pbEarth.max).toInt(), earthNew * progressUnit)
        earthAnimator?.duration = animDuration
        earthAnimator?.start()
    }

    private fun setupTabLayout() {
        // Tab positions 0 to 2 match the index cases in showWuXingValues; reselecting a tab does
        // nothing.
        tabLayoutWuXing.setTabData(arrayOf("五行能量", "五行个数", "藏干数"))
        tabLayoutWuXing.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                showWuXingValues(position)
            }

            override fun onTabReselect(position: Int) {}
        })
    }

    // Ignores clicks that follow the last accepted one within the interval; checkable views always pass
    private inline fun <T : View> T.onQuickClick(interval: Long = 400L, crossinline action: (T) -> Unit) {
        setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The last accepted time is read and written per view through ClickUtils, so each view
            // has its own interval.
            if (currentTimeMillis - ClickUtils.getLastClickTime(this) > interval || this is Checkable) {
                ClickUtils.setLastClickTime(this, currentTimeMillis)
                action(this)
            }
        }
    }
}
