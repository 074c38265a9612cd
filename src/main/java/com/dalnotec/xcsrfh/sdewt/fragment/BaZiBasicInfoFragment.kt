/*
 * Shows the basic-information page of a BaZi report: the pillar table, a four-pillar circulation
 * diagram, the same-party and different-party ratio, five-element bars with three tabs, and
 * several styled text paragraphs. initData first builds the RecyclerView adapter, then parses a
 * ReportDetailNewModel with Gson, either from a bundled JSON asset or from a JSON string read
 * through SpHelper. bindReportInfo then fills every section from that model. The adapter and
 * reportModel are lateinit, so both must be assigned before bindReportInfo runs. The five animator
 * fields carry state between tab switches so that a new switch can pause the animations still
 * running.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.core.CoreFragment
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiReportInfoAdapter
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailNewModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.AssetUtils
import com.dalnotec.xcsrfh.sdewt.util.PercentUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import com.dalnotec.xcsrfh.sdewt.view.DualColorRatioProgressBar
import com.dalnotec.xcsrfh.sdewt.view.FourPillarsCirculationView
import com.dalnotec.xcsrfh.sdewt.view.ProgressWebView

@SuppressLint("SetTextI18n")
class BaZiBasicInfoFragment : BaseFragment() {

    /**
     * Created in initRecyclerView and filled in bindReportInfo, so initRecyclerView has to run
     * first.
     */
    private lateinit var adapter: BaZiReportInfoAdapter
    /**
     * Read from the "key_is_example" argument in initData; it selects the JSON source and whether
     * the example marker images show.
     */
    private var isExample = false

    /**
     * Assigned once in initData; every bind method reads from it.
     */
    private lateinit var reportModel: ReportDetailNewModel
    
    // 五行进度条动画
    private var goldAnimator: ObjectAnimator? = null
    /**
     * Each of these is replaced on every animateProgressBars call and kept so the next call can
     * pause it.
     */
    private var woodAnimator: ObjectAnimator? = null
    private var waterAnimator: ObjectAnimator? = null
    private var fireAnimator: ObjectAnimator? = null
    private var earthAnimator: ObjectAnimator? = null

    /**
     * The flag stored here under "key_is_example" is the one initData reads back, so the key
     * strings in both places must match.
     */
    companion object Factory {
        fun newInstance(isExample: Boolean): CoreFragment {
            val fragment = BaZiBasicInfoFragment()
            val args = Bundle()
            args.putBoolean("key_is_example", isExample)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Builds the first row of the adapter list: it calls setTitle(true) and fills each column with
     * its label text instead of pillar data.
     */
    private fun createHeaderModel(): BaZiListOnSiZhuModel {
        val header = BaZiListOnSiZhuModel()
        header.setTitle(true)
        header.setTitle("日期")
        header.setZhuXin("主星")
        header.setTianGan("天干")
        header.setDiZhi("地支")
        header.setKongWang("空亡")
        header.setNaYin("纳音")
        return header
    }

    /**
     * The grid has 5 columns; the header row and the pillar rows from getBaZiVos are all items of
     * this single adapter.
     */
    private fun initRecyclerView() {
        adapter = BaZiReportInfoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick)
            .setLayoutManager(GridLayoutManager(requireContext(), 5))
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick).setAdapter(adapter)
    }

    override fun getLayoutId(): Int = R.layout.fragment_cs_report_basic_info

    /**
     * Each bar value is multiplied by this, so the integer progress has 1000 steps per unit; for
     * example, an energy of 35 becomes 35000 out of a max of 100000.
     */
    private val unitValue = 1000
    /**
     * Applied to each of the five bar animators on every tab switch.
     */
    private val animationDuration = 800L  // 动画时长

    /**
     * Fills every section in order. The tab listener is set and tab 0 is drawn before the text
     * paragraphs are built, and the circulation description waits for a posted callback.
     */
    private fun bindReportInfo() {
        requireView().findViewById<TextView>(R.id.tvCaseName)
            .setText(reportModel.getUserPaiPanReport().getPaiPanReportName())
        requireView().findViewById<TextView>(R.id.tvCalenderDate)
            .setText("阳历：" + reportModel.getDateFormat())
        requireView().findViewById<TextView>(R.id.tvZodiac)
            .setText("生肖：" + reportModel.getAnimal())
        requireView().findViewById<TextView>(R.id.tvLunarCalenderDate)
            .setText("农历：" + reportModel.getBaZi().getLunarDateFormat())
        // The header model goes in first, so the pillar rows follow it in the same order as
        // getBaZiVos.
        val list: MutableList<BaZiListOnSiZhuModel> = ArrayList<BaZiListOnSiZhuModel>()
        list.add(createHeaderModel())
        list.addAll(reportModel.getBaZiVos())
        adapter.setList(list)
        val sizhuList: ArrayList<SiZhuLiuTongModel> = ArrayList<SiZhuLiuTongModel>()
        // Builds one SiZhuLiuTongModel per pillar for the circulation diagram: stem, branch, main
        // star, the text before the first line break of getFuXin, and the restrictive relation of
        // the stem and branch.
        for (model in reportModel.getBaZiVos()) {
            val splitCangGan = model.getFuXin().split("\n")

            sizhuList.add(
                SiZhuLiuTongModel(
                    model.getTianGan(), model.getDiZhi(),
                    model.getZhuXin(),
                    if (splitCangGan.isNotEmpty()) splitCangGan[0] else "",
                    SiZhuLiuTongRelationsUtils.getRestrictiveRelation(model.getTianGan(), model.getDiZhi())
                )
            )
        }
        // The view is looked up as nullable, so a layout without it skips the call. The false
        // argument is passed through as is.
        requireView().findViewById<FourPillarsCirculationView?>(R.id.viewFourPillars)
            ?.setListSiZhu(sizhuList, false)
        // 同党异党
        try {
            // Any exception while reading or converting either count lands in the catch: the bar
            // is reset to 0 and 0, and the two percent labels keep their previous text.
            val gongxin = reportModel.getBaZiOpinion().getAccomplice().toInt()
            val yigong = reportModel.getBaZiOpinion().getDifferentAccomplice().toInt()
            // The total is a Double, so the Int divisions below give fractions; for example, 3 and
            // 5 give 0.375 and 0.625 before these are passed to PercentUtils.calc with 100.0 and
            // 0.
            val total = (gongxin + yigong).toDouble()
            val tPercent = PercentUtils.calc(gongxin / total, 100.0, 0).toInt()
            val yPercent = PercentUtils.calc(yigong / total, 100.0, 0).toInt()

            requireView().findViewById<TextView>(R.id.tvTongDangPercent)
                .setText("同党 " + tPercent + "%")
            requireView().findViewById<TextView>(R.id.tvYiDangPercent)
                .setText("异党 " + yPercent + "%")

            // The bar gets the raw counts again, not the percentages computed above.
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(
                    reportModel.getBaZiOpinion().getAccomplice().toInt(),
                    reportModel.getBaZiOpinion().getDifferentAccomplice().toInt()
                )
        } catch (e: Exception) {
            // 解析异常时设置默认值
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(0, 0)
        }
        // 五行分析
        setupWuXingTabs()
        // 直接显示五行能量数据（默认第一个Tab）
        animateProgressBars(0)

        // 得令分析
        bindDeLing()

        /**
         * 命格分析
         */
        val dayWuXing = AlmanacUtil.stemToElement(reportModel.getBaZiOpinion().getTianGanDay())
        // The day stem is followed by the element that AlmanacUtil.stemToElement returns for it,
        // then come the month branch and the pattern, each on its own segment.
        val ssb = SpanUtils().apply {
            append("该命局")
            append(reportModel.getBaZiOpinion().getTianGanDay() + dayWuXing)
            appendLine()
            append("生于")
            append(reportModel.getBaZiOpinion().getDiZhiMonth() + "月")
            appendLine()
            append("，格局：")
            append(reportModel.getBaZiOpinion().getGeJu() + "。")
            // 设置前景色
            setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_AA9A6F))
        }
        // With LinkMovementMethod, clickable spans in the text respond to touches; a highlight
        // colour of 0 makes the pressed-link highlight fully transparent.
        requireView().findViewById<TextView>(R.id.tvMingGeDesc)
            .setMovementMethod(LinkMovementMethod.getInstance())
        requireView().findViewById<TextView>(R.id.tvMingGeDesc).setHighlightColor(0)
        requireView().findViewById<TextView>(R.id.tvMingGeDesc).setText(ssb.create())
        /**
         * 衰旺分析
         */
        val rsb = SpanUtils().apply {
            // The strength description is placed inside the opening phrase. The three de-shi
            // values follow, each after a newLine call.
            append("该命局" + reportModel.getBaZiOpinion().getWangSuaiDesc() + "，衰旺为:")
            append(reportModel.getBaZiOpinion().getWangSuai() + "。")
            // 设置前景色
            setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_AA9A6F))
            newLine()
            append(reportModel.getBaZiOpinion().getDeShiLing())
            newLine()
            append(reportModel.getBaZiOpinion().getDeShiDi())
            newLine()
            append(reportModel.getBaZiOpinion().getDeShiShi())
        }
        requireView().findViewById<TextView>(R.id.tvShuaiWangDesc).setText(rsb.create())

        /**
         * 调候分析
         */
        val hsb = SpanUtils().apply {
            // The primary tiao-hou god is followed by the exposed stem ("透") and/or the hidden
            // stem ("藏"), each added only when its text is non-empty.
            append("调候用神为")
            append(reportModel.getBaZiOpinion().getTiaoHouPrimaryGod())
            appendLine()

            append("，该八字")
            if (!TextUtils.isEmpty(reportModel.getBaZiOpinion().getTiaoHouTouGan())) {
                append("透")
                append(reportModel.getBaZiOpinion().getTiaoHouTouGan())
                appendLine()
            }
            if (!TextUtils.isEmpty(reportModel.getBaZiOpinion().getTiaoHouCangGan())) {
                append("藏")
                append(reportModel.getBaZiOpinion().getTiaoHouCangGan())
                appendLine()
            }
            // "无透藏" is appended only when both the exposed and the hidden values are empty; if
            // either one is present, this is skipped.
            if (TextUtils.isEmpty(reportModel.getBaZiOpinion().getTiaoHouTouGan())) {
                if (TextUtils.isEmpty(reportModel.getBaZiOpinion().getTiaoHouCangGan())) {
                    append("无透藏")
                }
            }
            // The tiao-hou status closes the sentence whichever branches above were taken.
            append("。调候水平")
            append(reportModel.getBaZiOpinion().getTiaoHouStatus() + "。")

            // 设置前景色
            setForegroundColor(ContextCompat.getColor(requireContext(), R.color.color_AA9A6F))
        }.create()
        requireView().findViewById<TextView>(R.id.tvTiaoHouDesc).setText(hsb)


        // 十组流通关系描述
        val viewFour = requireView().findViewById<FourPillarsCirculationView?>(R.id.viewFourPillars)
        // The block is posted to the diagram's message queue, so it runs after the current pass,
        // once setListSiZhu above has been applied, and then reads the counts. If the view is
        // missing, nothing is posted and tvLiuTongDesc is never set.
        viewFour?.post {
            updateLiuTongDesc(this)
        }

        // 生肖贵人展示
        if (reportModel.getAnimalDignitary().isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.clAnimalDignitary)
                .setVisibility(View.GONE)
            requireView().findViewById<ProgressWebView>(R.id.webViewAnimalDignitary)
                .setVisibility(View.GONE)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.clAnimalDignitary)
                .setVisibility(View.VISIBLE)
            val webView =
                requireView().findViewById<ProgressWebView>(R.id.webViewAnimalDignitary)
            webView.setVisibility(View.VISIBLE)
            // The string is loaded as text/html with UTF-8 encoding, an empty base URL and an
            // empty history URL.
            webView.loadDataWithBaseURL(
                "",
                reportModel.getAnimalDignitary(),
                "text/html",
                "UTF-8",
                ""
            )
        }
    }

    /**
     * Takes the fragment as a parameter because it is called from inside the posted block. A
     * missing diagram view makes both counts 0, which gives "不佳".
     */
    private fun updateLiuTongDesc(fragment: BaZiBasicInfoFragment) {
        val view =
            fragment.requireView().findViewById<FourPillarsCirculationView?>(R.id.viewFourPillars)
        val liuTongCount = view?.countLiuTong ?: 0
        // The branches are checked from the top, so the highest matching threshold wins: 9 or more
        // gives "极佳", 7–8 gives "较佳", 4–6 gives "中等", and anything lower gives "不佳". For example,
        // 8 flowing pairs give "较佳".
        val qualityText = when {
            liuTongCount >= 9 -> "极佳"
            liuTongCount >= 7 -> "较佳"
            liuTongCount >= 4 -> "中等"
            else -> "不佳"
        }

        // The flowing count and the blocked count each come from the view, falling back to 0 when
        // it is null.
        val sb = SpanUtils().apply {
            append("十组流通关系中，有")
            append((view?.countLiuTong ?: 0).toString() + "组流通")
            appendLine()
            append("，")
            append((view?.countZhangAi ?: 0).toString() + "组障碍")
            appendLine()
            append("，流通性")
            append(qualityText + "。")
            // 设置前景色
            setForegroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_AA9A6F))
        }
        fragment.requireView().findViewById<TextView>(R.id.tvLiuTongDesc).setText(sb.create())
    }
    
    // 绑定得令分析
    private fun bindDeLing() {
        // The lookup is keyed by the month branch of getBaZi(), not by the opinion's getDiZhiMonth
        // used in the pattern text.
        val deLing = DeLingUtils.getDeLing(reportModel.getBaZi().getDiZhiMonth())
        
        // 解析得令数据
        val parts = deLing.split("；")
        
        // The view is shown or hidden through a nullable lookup, so a layout without viewDeLing
        // skips the visibility change.
        if (parts.isEmpty()) {
            // 隐藏得令分析View
            requireView().findViewById<View?>(R.id.viewDeLing)?.setVisibility(View.GONE)
            return
        }
        
        // 显示得令分析View
        requireView().findViewById<View?>(R.id.viewDeLing)?.setVisibility(View.VISIBLE)
        
        // 绑定5个五行卡片
        setDeLingText(requireView().findViewById(R.id.tvDeLing1), parts[0])
        // The cards take the segments split on the full-width "；" in order, one per card, from
        // parts[0] to parts[4].
        setDeLingText(requireView().findViewById(R.id.tvDeLing2), parts[1])
        setDeLingText(requireView().findViewById(R.id.tvDeLing3), parts[2])
        setDeLingText(requireView().findViewById(R.id.tvDeLing4), parts[3])
        setDeLingText(requireView().findViewById(R.id.tvDeLing5), parts[4])
    }
    
    // 设置得令卡片文本
    private fun setDeLingText(tv: TextView?, text: String) {
        // Both the text and the background are skipped when the TextView is null. The colour comes
        // from AlmanacUtil.elementColor applied to the first character of the text.
        tv?.text = text
        // 根据得令文本首字设置背景颜色
        tv?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                AlmanacUtil.elementColor(text.substring(0, 1))
            )
        )
    }

    // 按Tab类型切换五行数据并播放进度动画
    private fun animateProgressBars(type: Int) {
        // 暂停上一个动画
        goldAnimator?.takeIf { it.isRunning }?.pause()
        // All five running animators are paused before new ones replace them; otherwise an old
        // animator would keep writing "progress" on the same bar while the new one runs.
        woodAnimator?.takeIf { it.isRunning }?.pause()
        waterAnimator?.takeIf { it.isRunning }?.pause()
        fireAnimator?.takeIf { it.isRunning }?.pause()
        earthAnimator?.takeIf { it.isRunning }?.pause()
        // 1. 获取进度条控件
        val progressBarGold = requireView().findViewById<ProgressBar>(R.id.progressBarGold)
        // The same five bars are reused for every tab; only their max, their labels and their
        // target values change.
        val progressBarWood = requireView().findViewById<ProgressBar>(R.id.progressBarWood)
        val progressBarWater = requireView().findViewById<ProgressBar>(R.id.progressBarWater)
        val progressBarFire = requireView().findViewById<ProgressBar>(R.id.progressBarFire)
        val progressBarEarth = requireView().findViewById<ProgressBar>(R.id.progressBarEarth)

        // 2. 记录当前进度百分比（0-1）
        val currentGold =
            if (progressBarGold.max > 0) progressBarGold.progress.toFloat() / progressBarGold.max else -1f
        // The fraction is read before max changes, so the new animation can start from the same
        // visual fill. A max of 0 or less gives -1, which marks "no usable progress".
        val currentWood =
            if (progressBarWood.max > 0) progressBarWood.progress.toFloat() / progressBarWood.max else -1f
        val currentWater =
            if (progressBarWater.max > 0) progressBarWater.progress.toFloat() / progressBarWater.max else -1f
        val currentFire =
            if (progressBarFire.max > 0) progressBarFire.progress.toFloat() / progressBarFire.max else -1f
        val currentEarth =
            if (progressBarEarth.max > 0) progressBarEarth.progress.toFloat() / progressBarEarth.max else -1f

        // 3. 定义各Tab数据
        var goldValue = 0
        var woodValue = 0
        var waterValue = 0
        var fireValue = 0
        var earthValue = 0

        // type is the tab position: 0 is energy, 1 is count, 2 is hidden-stem count. Any other
        // value leaves all five targets at 0 and the max unchanged, so the bars animate to empty.
        when (type) {
            0 -> { // 五行能量
                requireView().findViewById<TextView?>(R.id.tvGoldValue)
                    ?.setText("${reportModel.getBaZiOpinion().getJingEnergy()}% ${reportModel.getBaZiOpinion().getJingName()}")
                requireView().findViewById<TextView?>(R.id.tvWoodValue)
                    ?.setText("${reportModel.getBaZiOpinion().getMuEnergy()}% ${reportModel.getBaZiOpinion().getMuName()}")
                requireView().findViewById<TextView?>(R.id.tvWaterValue)
                    ?.setText("${reportModel.getBaZiOpinion().getShuiEnergy()}% ${reportModel.getBaZiOpinion().getShuiName()}")
                requireView().findViewById<TextView?>(R.id.tvFireValue)
                    ?.setText("${reportModel.getBaZiOpinion().getHuoEnergy()}% ${reportModel.getBaZiOpinion().getHuoName()}")
                requireView().findViewById<TextView?>(R.id.tvEarthValue)
                    ?.setText("${reportModel.getBaZiOpinion().getTuEnergy()}% ${reportModel.getBaZiOpinion().getTuName()}")

                // Energy values are treated as percentages out of 100; for example, 35 gives 35000
                // out of 100000, a bar 35% full.
                progressBarGold.setMax(100 * unitValue)
                progressBarWood.setMax(100 * unitValue)
                progressBarWater.setMax(100 * unitValue)
                progressBarFire.setMax(100 * unitValue)
                progressBarEarth.setMax(100 * unitValue)

                goldValue = reportModel.getBaZiOpinion().getJingEnergy()
                woodValue = reportModel.getBaZiOpinion().getMuEnergy()
                waterValue = reportModel.getBaZiOpinion().getShuiEnergy()
                fireValue = reportModel.getBaZiOpinion().getHuoEnergy()
                earthValue = reportModel.getBaZiOpinion().getTuEnergy()
            }

            1 -> { // 五行个数
                requireView().findViewById<TextView?>(R.id.tvGoldValue)
                    ?.setText("${reportModel.getBaZiOpinion().getJingCount()}个 ${reportModel.getBaZiOpinion().getJingName()}")
                requireView().findViewById<TextView?>(R.id.tvWoodValue)
                    ?.setText("${reportModel.getBaZiOpinion().getMuCount()}个 ${reportModel.getBaZiOpinion().getMuName()}")
                requireView().findViewById<TextView?>(R.id.tvWaterValue)
                    ?.setText("${reportModel.getBaZiOpinion().getShuiCount()}个 ${reportModel.getBaZiOpinion().getShuiName()}")
                requireView().findViewById<TextView?>(R.id.tvFireValue)
                    ?.setText("${reportModel.getBaZiOpinion().getHuoCount()}个 ${reportModel.getBaZiOpinion().getHuoName()}")
                requireView().findViewById<TextView?>(R.id.tvEarthValue)
                    ?.setText("${reportModel.getBaZiOpinion().getTuCount()}个 ${reportModel.getBaZiOpinion().getTuName()}")

                // Counts are drawn against a fixed 8; for example, 3 gives 3000 out of 8000, a bar
                // 37.5% full.
                progressBarGold.setMax(8 * unitValue)
                progressBarWood.setMax(8 * unitValue)
                progressBarWater.setMax(8 * unitValue)
                progressBarFire.setMax(8 * unitValue)
                progressBarEarth.setMax(8 * unitValue)
                goldValue = reportModel.getBaZiOpinion().getJingCount()
                woodValue = reportModel.getBaZiOpinion().getMuCount()
                waterValue = reportModel.getBaZiOpinion().getShuiCount()
                fireValue = reportModel.getBaZiOpinion().getHuoCount()
                earthValue = reportModel.getBaZiOpinion().getTuCount()

            }

            2 -> { // 藏干数（个）
                requireView().findViewById<TextView?>(R.id.tvGoldValue)
                    ?.setText("${reportModel.getBaZiOpinion().getJingCangGanCount()}个 ${reportModel.getBaZiOpinion().getJingName()}")
                requireView().findViewById<TextView?>(R.id.tvWoodValue)
                    ?.setText("${reportModel.getBaZiOpinion().getMuCangGanCount()}个 ${reportModel.getBaZiOpinion().getMuName()}")
                requireView().findViewById<TextView?>(R.id.tvWaterValue)
                    ?.setText("${reportModel.getBaZiOpinion().getShuiCangGanCount()}个 ${reportModel.getBaZiOpinion().getShuiName()}")
                requireView().findViewById<TextView?>(R.id.tvFireValue)
                    ?.setText("${reportModel.getBaZiOpinion().getHuoCangGanCount()}个 ${reportModel.getBaZiOpinion().getHuoName()}")
                requireView().findViewById<TextView?>(R.id.tvEarthValue)
                    ?.setText("${reportModel.getBaZiOpinion().getTuCangGanCount()}个 ${reportModel.getBaZiOpinion().getTuName()}")
                
                // 获取藏干总数
                try {
                    // The max is the hidden-stem total, so the five bars show each element's share
                    // of that total; for example, 2 out of 10 fills 20%.
                    val totalCangGan = reportModel.getBaZiOpinion().getCangGanTotal()
                    progressBarGold.setMax(totalCangGan * unitValue)
                    progressBarWood.setMax(totalCangGan * unitValue)
                    progressBarWater.setMax(totalCangGan * unitValue)
                    progressBarFire.setMax(totalCangGan * unitValue)
                    progressBarEarth.setMax(totalCangGan * unitValue)
                    
                    goldValue = reportModel.getBaZiOpinion().getJingCangGanCount()
                    woodValue = reportModel.getBaZiOpinion().getMuCangGanCount()
                    waterValue = reportModel.getBaZiOpinion().getShuiCangGanCount()
                    fireValue = reportModel.getBaZiOpinion().getHuoCangGanCount()
                    earthValue = reportModel.getBaZiOpinion().getTuCangGanCount()
                } catch (e: Exception) {
                    // If reading the total or a count throws, the targets not yet assigned stay 0
                    // and the max of any bar not yet updated keeps its old value, so those bars
                    // animate toward empty.
                    e.printStackTrace()
                }
            }
        }

        // 4. 创建进度条动画
        goldAnimator = ObjectAnimator.ofInt(
            progressBarGold,
            "progress",
            // 起始值：当前进度（无进度则用 max 映射）
            if (currentGold < 0) progressBarGold.max else (currentGold * progressBarGold.max).toInt(),

            goldValue * unitValue
        ).apply {
            // Every bar uses the same 800 ms duration, so all five finish together.
            duration = animationDuration
        }
        // start begins the animation; the animator stays in goldAnimator so the next call can
        // pause it.
        goldAnimator?.start()

        // Like gold, each bar starts from its old fraction times the new max, or from the full max
        // when the fraction was -1, and ends at value times unitValue. For example, a bar at 30000
        // of 100000 switched to the count tab starts at 0.3 × 8000 = 2400.
        woodAnimator = ObjectAnimator.ofInt(
            progressBarWood, "progress",
            if (currentWood < 0) progressBarWood.max else (currentWood * progressBarWood.max).toInt(),
            woodValue * unitValue
        ).apply {
            duration = animationDuration
        }
        woodAnimator?.start()

        waterAnimator = ObjectAnimator.ofInt(
            progressBarWater, "progress",
            if (currentWater < 0) progressBarWater.max else (currentWater * progressBarWater.max).toInt(),
            waterValue * unitValue
        ).apply {
            duration = animationDuration
        }
        waterAnimator?.start()

        fireAnimator = ObjectAnimator.ofInt(
            progressBarFire, "progress",
            if (currentFire < 0) progressBarFire.max else (currentFire * progressBarFire.max).toInt(),
            fireValue * unitValue
        ).apply {
            duration = animationDuration
        }
        fireAnimator?.start()

        // Earth follows the same start-fraction and end-value rule as the other four bars.
        earthAnimator = ObjectAnimator.ofInt(
            progressBarEarth, "progress",
            if (currentEarth < 0) progressBarEarth.max else (currentEarth * progressBarEarth.max).toInt(),
            earthValue * unitValue
        ).apply {
            duration = animationDuration
        }
        earthAnimator?.start()
    }

    // 五行能量/个数/藏干数切换逻辑
    private fun setupWuXingTabs() {
        // The order of these labels fixes the positions 0, 1 and 2 that animateProgressBars
        // branches on.
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayoutWuXing)
            .setTabData(arrayOf<String>("五行能量", "五行个数", "藏干数"))
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayoutWuXing)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // Every new selection pauses the running bars and animates from their current
                    // fill to the new tab's values.
                    animateProgressBars(position)
                }

                // Tapping the already selected tab does nothing, so the bars are not re-animated.
                override fun onTabReselect(position: Int) {}
            })
    }

    /**
     * The order matters: the adapter is created first, reportModel is parsed next, and
     * bindReportInfo, which needs both, runs last.
     */
    override fun initData() {
        initRecyclerView()
        val bundle = getArguments()
        // Missing arguments or a missing key both fall back to false, which means the stored
        // report.
        isExample = bundle?.getBoolean("key_is_example", false) ?: false
        if (isExample) {
            // The example report comes from a bundled asset, and the four example marker images
            // are shown.
            val reportString = AssetUtils.readAssetString("json_data/cs_report_example.json")
            reportModel = Gson().fromJson(reportString, ReportDetailNewModel::class.java)
            requireView().findViewById<ImageView>(R.id.ivExample1).setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.ivExampleSiZhu)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.ivExampleWuXing)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.ivExampleMingGe)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<ImageView>(R.id.ivExample1).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.ivExampleSiZhu).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.ivExampleWuXing).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.ivExampleMingGe).setVisibility(View.GONE)
            // The stored report is a JSON string kept under "key_cs_report_detail_model" in the
            // "sp_name_cs_detail_data" store, and it is parsed with Gson the same way as the
            // example.
            val sp = SpHelper(requireContext(), "sp_name_cs_detail_data")
            val reportString = sp.getString("key_cs_report_detail_model", "")
            reportModel = Gson().fromJson(reportString, ReportDetailNewModel::class.java)
        }
        // Runs once per initData call, after reportModel has been assigned in either branch.
        bindReportInfo()


    }


    /**
     * Only delegates to the base class; there is no extra work of its own here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
