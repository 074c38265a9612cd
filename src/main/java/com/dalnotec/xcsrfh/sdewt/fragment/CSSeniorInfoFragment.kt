/*
 * Shows a detailed chart screen for a BaZi reading. A `CSBasicModel` is read as JSON from shared
 * preferences on the IO dispatcher, then the pillar grids, birthplace, favourable-element, ShenSha
 * and da yun lists are filled on the main thread. A column is prepended to the top grid for each
 * drill-down level. Tapping a da yun runs the liu nian request, a liu nian runs the liu yue
 * request, then liu ri and liu shi follow, and each level's response refreshes the next list and
 * hides the deeper ones. All steps share the loaded model, the selected liu nian index, the joined
 * stem and branch strings, the last month response and a per-id view cache.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rxjava.rxlife.lifeOnMain
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.R as AppR
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiSeniorInfoAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.BirthplaceAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.DaYunAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuNianAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuNianAdapter2
import com.dalnotec.xcsrfh.sdewt.adapter.LiuRiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuShiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuYueAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LoveGodAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SeniorInfoAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SeniorShenShaAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.common.CommonFragment
import com.dalnotec.xcsrfh.sdewt.dialog.NounParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.BirthplaceModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataModel
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataResp
import com.dalnotec.xcsrfh.sdewt.entity.DaYunYearMapModel
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianChildModel
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianModel
import com.dalnotec.xcsrfh.sdewt.entity.SeniorShenShaChildModel
import com.dalnotec.xcsrfh.sdewt.entity.SeniorShenShaModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpManager
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.data.AgeUtils
import com.dalnotec.xcsrfh.sdewt.util.data.BaZiDataUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import com.dalnotec.xcsrfh.sdewt.view.FuncTipsVipView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp

/**
 * Adapters are bound in `initKotlinWidget` before the model loads, so every click handler can rely
 * on the lateinit adapters. Handlers that touch `model` only work after the load coroutine has
 * assigned it.
 */
@SuppressLint("SetTextI18n")
class CSSeniorInfoFragment : BaseFragment() {
    companion object Factory {
        /**
         * The name and sex travel as arguments under "key_name" and "key_sex". `initKotlinWidget`
         * reads the sex, and `updateNameAndDate` uses the name when the stored case name is empty.
         */
        fun newInstance(name: String, sex: String): CommonFragment {
            val fragment = CSSeniorInfoFragment()
            val args = Bundle()
            args.putString("key_name", name)
            args.putString("key_sex", sex)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned on the main thread once the cached JSON is parsed. Reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    internal lateinit var model: CSBasicModel

    /**
     * Both grids are always given the same column list. Column 0 is the title column when there is
     * one, and the last four columns are the ones the offsets in `updateBasicAdapter` callers
     * keep.
     */
    private lateinit var basicAdapter1: BaZiSeniorInfoAdapter
    private lateinit var basicAdapter2: SeniorInfoAdapter

    private lateinit var daYunAdapter: DaYunAdapter
    /**
     * Flat liu nian list for one da yun, filled from the server response. It is shown in
     * `rvLiuNian` while the da yun switch is off.
     */
    private lateinit var liuNianAdapter1: LiuNianAdapter2
    /**
     * Grouped liu nian rows, one per da yun, built locally by `buildLiuNianList`. It shares
     * `rvLiuNian` with the flat adapter and is shown while the switch is on.
     */
    private lateinit var liuNianAdapter2: LiuNianAdapter
    private lateinit var liuYueAdapter: LiuYueAdapter
    private lateinit var liuRiAdapter: LiuRiAdapter
    private lateinit var liuShiAdapter: LiuShiAdapter
    private lateinit var shenShaAdapter: SeniorShenShaAdapter

    /**
     * Full month list from the last liu yue response, including the trailing entry that is not
     * displayed. `requestLiuDay` reads entries `position` and `position + 1` from it.
     */
    private var daYunDataList: MutableList<DaYunDataModel>? = null

    /**
     * Memo for `getCachedView`, keyed by view id. It is emptied in `onDestroyView` so that views
     * from a destroyed hierarchy are never returned.
     */
    private val views: MutableMap<Int, View> = mutableMapOf()
    private var sex: String = ""
    /**
     * Joined stems and branches of the grid's non-title columns, rebuilt by `buildSpanTexts`
     * before every request and compared in `updateSuiYunTexts`.
     */
    private var tianGanText = ""
    private var diZhiText = ""
    /**
     * Na yin of the column titled "年柱", or empty if there is none. It is sent with every liu nian,
     * month, day and hour request.
     */
    private var naYinYear = ""
    /**
     * -1 means no liu nian is chosen. Otherwise it is the index in the flat list, which equals the
     * child position in a grouped row minus one, because each row begins with a start-year entry.
     */
    private var selectedLiuNianIndex = -1

    private fun initBasicAdapter() {
        // The adapter gets the current sticky state of `rvComposingStick1` and a callback. The
        // callback writes the new flag into the view's `ConsecutiveScrollerLayout.LayoutParams`
        // and calls `checkLayoutChange` so the scroller re-reads stickiness. The five grid spans
        // match a title column plus four pillar columns; `updateBasicAdapter` later resets the
        // span count to the list size.
        basicAdapter1 = BaZiSeniorInfoAdapter((getCachedView(AppR.id.consecutineScrollerLayout) as ConsecutiveScrollerLayout).isStickyView(getCachedView(AppR.id.rvComposingStick1) as RecyclerView)) {
            (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).layoutParams = (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).layoutParams.apply {
                (this as ConsecutiveScrollerLayout.LayoutParams).isSticky = it
            }
            (getCachedView(AppR.id.consecutineScrollerLayout) as ConsecutiveScrollerLayout).checkLayoutChange()
        }
        (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).layoutManager = GridLayoutManager(mContext, 5)
        (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).adapter = basicAdapter1
    }

    private fun initBasicAdapter2() {
        basicAdapter2 = SeniorInfoAdapter()
        (getCachedView(AppR.id.rvComposingStick2) as RecyclerView).layoutManager = GridLayoutManager(mContext, 5)
        (getCachedView(AppR.id.rvComposingStick2) as RecyclerView).adapter = basicAdapter2
        // Only `tvXingYun` is registered, so child clicks from other item views never reach the
        // listener below.
        basicAdapter2.addChildClickViewIds(R.id.tvXingYun)
        basicAdapter2.setOnItemChildClickListener { _, view, position ->
            if (ClickUtils.isFastClick()) {
                return@setOnItemChildClickListener
            }
            if (!App.getApp().canShowDialog()) {
                return@setOnItemChildClickListener
            }
            val model = basicAdapter2.getItem(position)
            val title: String
            val desc: String
            if (view.id == R.id.tvXingYun) {
                // The dialog title is the item's xing yun term and the body is its paraphrase
                // text.
                title = model.xinYun
                desc = model.paraphrase
            } else {
                title = "星运"
                desc = "暂无更多"
            }

            NounParaphraseDialog(mContext, title, desc).show()
        }
    }

    private fun initBirthplaceAdapter() {
        val adapter = BirthplaceAdapter()
        (getCachedView(AppR.id.rvBirthplace) as RecyclerView?)?.layoutManager = LinearLayoutManager(mContext)
        (getCachedView(AppR.id.rvBirthplace) as RecyclerView?)?.adapter = adapter
        // Called after the model has loaded, because `parseBirthplaces` reads `model`.
        adapter.setList(parseBirthplaces())
    }

    private fun parseBirthplaces(): MutableList<BirthplaceModel> {
        val list = mutableListOf<BirthplaceModel>()
        // Each line of the birthday text becomes one row, and each line is split on the full-width
        // colon "：".
        val birthdayJiShengStrArray = model.baZi.birthdayJiSheng.split("\n")
        birthdayJiShengStrArray.forEach {
            val lst = it.split("：")
            // Lines without a colon are skipped. Anything after a second colon is dropped. The
            // colon is put back on the label, so "A：B" yields label "A：" and value "B".
            if (lst.size >= 2) {
                list.add(BirthplaceModel(lst[0] + "：", lst[1]))
            }
        }
        return list
    }

    private fun initDaYunAdapter() {
        daYunAdapter = DaYunAdapter()
        (getCachedView(AppR.id.rvDaYun) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvDaYun) as RecyclerView).adapter = daYunAdapter
        // The tap goes through `openDaYunYear` without forcing, so a tap on the already-checked da
        // yun makes no new request.
        daYunAdapter.setOnItemClickListener { _, _, position ->
            openDaYunYear(position, false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_senior_info
    }

    override fun initKotlinWidget() {
        // "男" is the fallback when no sex argument was passed. `AlmanacUtil.sexToIndex` later
        // turns it into the request parameter.
        sex = arguments?.getString("key_sex") ?: "男"
        initBasicAdapter()
        initBasicAdapter2()
        initDaYunAdapter()
        // The grouped adapter is attached first and the flat one second, so `rvLiuNian` starts on
        // the flat list, which matches the da yun switch being off.
        bindLiuNianAdapter2()
        initLiuNianAdapter1()
        bindLiuRiAdapter()
        bindLiuYueAdapter()
        bindLiuShiAdapter()

        // The JSON is read off the main thread, and all adapter and view work waits for the main
        // dispatcher. The detail views are only filled once the data exists.
        lifecycleScope.launch(Dispatchers.IO) {
            //保证先加载完数据再加载详细信息
            val json = SpManager(mContext, "sp_name_cs_detail_data").getString("key_composing_stick_model", "")
            // Gson returns null for empty JSON. The following lines assume a stored model is
            // present.
            val model = Gson().fromJson(json, CSBasicModel::class.java)
            withContext(Dispatchers.Main) {
                this@CSSeniorInfoFragment.model = model
                val siZhuList = model.baZiListOnSiZhu.toMutableList()
                naYinYear = siZhuList.firstOrNull { it.title == "年柱" }?.naYin ?: ""
                // A synthetic title column goes in front of the pillars. With four pillars the
                // grid therefore starts with five columns.
                siZhuList.add(0, createTitleModel())
                basicAdapter1.setList(siZhuList)
                basicAdapter2.setList(siZhuList)
                daYunAdapter.setList(model.daYunYearMap)
                // Must run after `basicAdapter1.setList`, because it reads the adapter's data.
                // `updateSuiYunTexts` below depends on the strings it builds.
                buildSpanTexts()
                updateNameAndDate()
                initBirthplaceAdapter()
                bindLoveGodAdapter()
                bindShenShaAdapter()
                updateSuiYunTexts()
                // Listeners are bound last, because clicking the visibility icon immediately
                // re-renders the name and dates from `model`.
                bindViewListeners()
                initKotlinWidgetModel(model)
            }
        }
    }

    /**
     * Walks the grid from right to left and skips the title column. For columns [title, A, B, C,
     * D] the stem string is "D-C-B-A-", with a trailing dash. Any prepended da yun or liu columns
     * are included.
     */
    private fun buildSpanTexts() {
        val su = SpanUtils()
        val du = SpanUtils()
        for (index in basicAdapter1.data.size - 1 downTo 0) {
            val vo = basicAdapter1.getItem(index)
            if (!vo.isTitle) {
                su.append(vo.tianGan)
                du.append(vo.diZhi)
                su.append("-")
                du.append("-")
            }
        }
        tianGanText = su.create().toString()
        diZhiText = du.create().toString()
    }

    /**
     * Built fresh on each call. Callers insert it at index 0 and check `isTitle` to avoid adding a
     * second one.
     */
    private fun createTitleModel(): BaZiListOnSiZhuModel {
        val title = BaZiListOnSiZhuModel()
        title.isTitle = true
        title.title = "日期"
        title.tianGan = "天干"
        title.zhuXin = "主星"
        title.diZhi = "地支"
        title.zangGan = "藏干"
        title.xinYun = "星运"
        title.kongWang = "空亡"
        title.naYin = "纳音"
        title.xun = "旬"
        return title
    }

    /**
     * Wires the expand toggle, both switches, the VIP entry, the visibility icon, the today button
     * and the export text. `performClick` runs the icon's new handler once right away, and
     * `switchTms` listens through `onTmsSwitchChanged`.
     */
    private fun bindViewListeners() {
        (getCachedView(AppR.id.tvShowStatus) as TextView).setOnClickListener(ExpandToggleClickListener(getCachedView(AppR.id.tvShowStatus) as TextView, 400, this))
        (getCachedView(AppR.id.switchDaYun) as SwitchCompat).setOnCheckedChangeListener { buttonView, isChecked -> onDaYunSwitchChanged(buttonView, isChecked) }
        (getCachedView(AppR.id.viewDaYunOpenVip) as LinearLayout).setOnClickListener(VipPayClickListener(getCachedView(AppR.id.viewDaYunOpenVip) as LinearLayout, 400, this))
        (getCachedView(AppR.id.iconVisible) as QMUIAlphaImageButton).setOnClickListener(IconVisibilityClickListener(getCachedView(AppR.id.iconVisible) as QMUIAlphaImageButton, 400, this))
        (getCachedView(AppR.id.iconVisible) as QMUIAlphaImageButton).performClick()
        (getCachedView(AppR.id.switchTms) as SwitchCompat).setOnCheckedChangeListener { buttonView, isChecked -> onTmsSwitchChanged(buttonView, isChecked) }
        (getCachedView(AppR.id.btn_today) as QMUIAlphaImageButton).setOnClickListener(CurrentDaYunClickListener(getCachedView(AppR.id.btn_today) as QMUIAlphaImageButton, 400, this))
        (getCachedView(AppR.id.tvIntelligentSiZhu) as QMUIAlphaTextView?)?.setOnClickListener(ExportJsonClickListener(getCachedView(AppR.id.tvIntelligentSiZhu) as QMUIAlphaTextView, 400L, this))
    }

    private fun onDaYunSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Outside audit mode, a non-VIP user cannot keep the switch on. It is forced back off and
        // the VIP tip is shown instead.
        if (!UserManager.getInstance().isVip() && !FuncSwitchUtils.isAuditMode()) {
            (getCachedView(AppR.id.switchDaYun) as SwitchCompat).isChecked = false
            AlmanacUtil.showVipTip(mContext, arrayListOf(R.mipmap.img_example_da_yun), "开通会员查看流月、流日、流时")
        } else {
            if (isChecked) {
                // Grouped rows are built only once, on the first switch-on. Later toggles reuse
                // them.
                if (liuNianAdapter2.data.isEmpty()) {
                    buildLiuNianList()
                }
                (getCachedView(AppR.id.rvLiuNian) as RecyclerView).adapter = liuNianAdapter2
                // Mirrors the current liu nian choice into whichever adapter is now shown.
                syncLiuNianSelection()
            } else {
                (getCachedView(AppR.id.rvLiuNian) as RecyclerView).adapter = liuNianAdapter1
                // Re-submits the flat adapter's own data so that it redraws after being
                // reattached.
                liuNianAdapter1.setList(liuNianAdapter1.data)
                syncLiuNianSelection()
            }
        }
    }

    /**
     * Builds one grouped row per da yun. Example: `daYunYear` "1990" with `liuNianCount` 8 gives
     * years 1990–1999, with gan-zhi for 1990–1997, blanks for 1998–1999, `yearEnd` "1997", and 12
     * entries once both end markers are added.
     */
    private fun buildLiuNianList() {
        val list = ArrayList<LiuNianModel>()
        for (daYunModel in model.daYunYearMap) {
            // `daYunYear` must be numeric, or `toInt` throws.
            val startYear = daYunModel.daYunYear.toInt()
            val liuNianModel = LiuNianModel()
            val yearList = ArrayList<LiuNianChildModel>()
            val liuNianCount = daYunModel.liuNianCount
            // 每个大运固定展示十年，超出流年数量的年份不显示干支
            for (index in 0 until 10) {
                val year = startYear + index
                // The gan-zhi comes from the lunar date for month 12, day 1 of that year, using
                // the li chun year boundary.
                val lunar = Lunar.fromYmd(year, 12, 1)
                if (index < liuNianCount) {
                    yearList.add(LiuNianChildModel(lunar.yearInGanZhiByLiChun, year.toString()))
                } else {
                    yearList.add(LiuNianChildModel("", year.toString()))
                }
            }
            liuNianModel.listYear = yearList
            liuNianModel.yearStart = daYunModel.daYunYear
            // The end year counts only the years that have gan-zhi, not all ten shown.
            liuNianModel.yearEnd = (startYear + liuNianCount - 1).toString()
            // 首尾分别加入起止年份
            liuNianModel.listYear.add(0, LiuNianChildModel(daYunModel.daYunYear, ""))
            liuNianModel.listYear.add(LiuNianChildModel(liuNianModel.yearEnd, ""))
            list.add(liuNianModel)
        }
        liuNianAdapter2.setList(list)
    }

    private fun onTmsSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A toggle within the fast-click window returns before the grid is rebuilt.
        if (ClickUtils.isFastClick()) {
            return
        }

        // Keeps the last four columns and re-prepends either the three palace columns or the
        // current drill-down selections.
        updateTmsAdapter(basicAdapter1.data.size - 4)
    }

    private fun initLiuNianAdapter1() {
        liuNianAdapter1 = LiuNianAdapter2()
        (getCachedView(AppR.id.rvLiuNian) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvLiuNian) as RecyclerView).adapter = liuNianAdapter1
        liuNianAdapter1.setOnItemClickListener { _, _, position ->
            openLiuNianDetail(position, false)
        }
    }

    private fun syncLiuNianSelection() {
        // +1 skips the leading start-year marker of the grouped row.
        val targetIndex = selectedLiuNianIndex + 1
        // Needs a grouped row at the checked da yun position, so `buildLiuNianList` must have
        // filled the adapter first.
        val model = liuNianAdapter2.data[daYunAdapter.baseCheckPosition]
        selectLiuNianChild(model, targetIndex)
        // The flat adapter uses the unshifted index, so -1 clears its check.
        liuNianAdapter1.updateCheckPosition(selectedLiuNianIndex)
    }

    /**
     * Starts at size − 5, which skips the last four columns. Only the prepended columns
     * contribute. With just the title and four pillars, every text becomes "无".
     */
    private fun updateSuiYunTexts() {
        val su = SpanUtils()
        val sg = SpanUtils()
        val dz = SpanUtils()
        for (index in basicAdapter1.data.size - 5 downTo 0) {
            val vo = basicAdapter1.getItem(index)
            if (vo.isTitle) {
                continue
            }
            // The zheng zhu relation is computed per column. Columns that yield an empty result
            // add nothing to the third text.
            val suiYunRespStr = SiZhuLiuTongRelationsUtils.getZhengZhu(vo.tianGan, vo.diZhi)
            if (suiYunRespStr.isNotEmpty()) {
                su.append(vo.tianGan)
                su.append(vo.diZhi)
                su.append(suiYunRespStr)
                su.append(",")
            }

            sg.append(vo.tianGan)
            dz.append(vo.diZhi)
            sg.append("-")
            dz.append("-")
        }

        (getCachedView(AppR.id.tvSuiYunTianGan) as TextView?)?.run {
            val sgZu = sg.create().toString()
            // Compares the full stem string from `buildSpanTexts` with the stems of the prepended
            // columns only.
            val text = BaZiDataUtils.getTianGanRelation(tianGanText, sgZu)
            this@run.text = text.ifEmpty {
                "无"
            }
        }

        (getCachedView(AppR.id.tvSuiYunDiZhi) as TextView?)?.run {
            val dzZu = dz.create().toString()
            val text = BaZiDataUtils.getDiZhiRelation(diZhiText, dzZu)
            this@run.text = text.ifEmpty {
                "无"
            }
        }

        (getCachedView(AppR.id.tvSuiYunZhengZhu) as TextView?)?.run {
            // The trailing comma from the loop is stripped before the empty check.
            val text = su.create().removeSuffix(",")
            this@run.text = text.ifEmpty {
                "无"
            }
        }


    }

    /**
     * `text` must be non-empty, because its first character picks the element colour for the
     * background.
     */
    private fun setColorText(view: TextView?, text: String) {
        view?.text = text
        view?.setBackgroundColor(ContextCompat.getColor(mContext, AlmanacUtil.elementColor(text.substring(0, 1))))
    }

    /**
     * `isOpen` is passed on to the month request to control its loading dialog.
     * `isAfterLiuYueLiuRi` makes the response jump to the liu nian of the current calendar year.
     */
    private fun requestLiuNian(position: Int, isOpen: Boolean = true, isAfterLiuYueLiuRi: Boolean = false) {
        showLoading("正在加载")
        // The strings are rebuilt so that they include the da yun column the caller has just
        // prepended.
        buildSpanTexts()
        val model = daYunAdapter.getItem(position)
        val req = RxHttp.postForm("api/baZi/getDaYunLiuNianOnNew")
        req.add("appid", "YOUR_APP_ID")
        req.add("year", model.daYunYear)
        req.add("siZhuTianGanArr", tianGanText)
        req.add("diZhiArr", diZhiText)
        req.add("naYinYear", naYinYear)
        req.add("sex", AlmanacUtil.sexToIndex(sex))
        // For a xiao yun entry the next da yun's start year and the birth year are also sent, but
        // only when a following da yun exists.
        if (model.isXiaoYun == 1 && position + 1 < daYunAdapter.data.size) {
            req.add("nextDaYunYear", daYunAdapter.getItem(position + 1).daYunYear)
            req.add("caseYear", this.model.baZi.year)
        }
        req.asClass(DaYunDataResp::class.java)
            .lifeOnMain(this)
            .subscribe {
                if (it.code == 200) {
                    // The da yun switch decides which liu nian adapter the response feeds.
                    val isFilterDaYun = (getCachedView(AppR.id.switchDaYun) as SwitchCompat).isChecked
                    if (isFilterDaYun) {
                        // A remembered index past the end of the new list is not applied. Only a
                        // toast is shown.
                        if (selectedLiuNianIndex >= it.obj.size) {
                            hideLoading()
                            Toast.makeText(requireActivity(), "暂无当前流年数据.", Toast.LENGTH_SHORT).show()
                        } else {
                            // With no liu nian chosen, no month request follows, so the loading
                            // dialog closes here. Otherwise `requestLiuMonth` closes it.
                            if (selectedLiuNianIndex < 0) {
                                hideLoading()
                            }
                            showFilteredLiuNian(it.obj, isOpen, model.isXiaoYun == 1)
                            // The flat adapter is filled even in grouped mode, so the shenSha
                            // columns and the checked position stay available to
                            // `updateTmsAdapter`.
                            liuNianAdapter1.setList(it.obj)
                            liuNianAdapter1.updateCheckPosition(selectedLiuNianIndex)
                        }
                        if (isAfterLiuYueLiuRi) {
                            var currentYearIndex = 0
                            var index = 0
                            val date = DateUtils.getCurrentYear()
                            // Finds the current year's position in the grouped row, marker
                            // included. If no year matches, it stays 0.
                            liuNianAdapter2.getItem(position).listYear.forEach {
                                if (TextUtils.equals(date, it.year)) {
                                    currentYearIndex = index
                                }
                                index += 1
                            }
                            val model = liuNianAdapter2.data[daYunAdapter.baseCheckPosition]
                            // Reuses the grouped-row click path, which sets the selection,
                            // prepends the column and re-requests with `isOpen` false.
                            openLiuNianYear(position, currentYearIndex, model)

                        }
                    } else {
                        // Flat mode clears the check and shows the fresh list, toasting when it is
                        // empty.
                        refreshLiuNianList(it.obj)
                        hideLoading()
                        // Clears or restores the grouped-row highlight so that both adapters
                        // agree.
                        if (liuNianAdapter2.data.isNotEmpty()) {
                            val model = liuNianAdapter2.data[daYunAdapter.baseCheckPosition]
                            selectLiuNianChild(model, selectedLiuNianIndex + 1)
                        }

                        // Here the index is in the flat list, with no marker offset.
                        if (isAfterLiuYueLiuRi) {
                            var currentYearIndex = 0
                            var index = 0
                            val date = DateUtils.getCurrentYear()
                            it.obj.forEach {
                                if (TextUtils.equals(date, it.year)) {
                                    currentYearIndex = index
                                }
                                index += 1
                            }
                            // `true` suppresses the month request's loading dialog.
                            openLiuNianDetail(currentYearIndex, true)

                        }
                    }
                    // Deeper lists are cleared without a toast. A month request started above
                    // refills liu yue only when its own response arrives.
                    refreshLiuYueList(null, false)
                    refreshLiuRiList(null, false)
                    refreshLiuShiList(null, false)

                } else {
                    // Non-200 codes show the server's message and leave all lists untouched.
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
                // Runs after both success and failure, so the age label follows the current
                // selections.
                updateAgeText()
            }
    }

    /**
     * The remembered liu nian index is applied to the server list and the months are loaded. With
     * no index, only the grouped highlight is cleared.
     */
    private fun showFilteredLiuNian(list: MutableList<DaYunDataModel>?, isOpen: Boolean, isXiaoYun: Boolean) {
        (getCachedView(AppR.id.viewLiuNian) as LinearLayout).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (selectedLiuNianIndex < 0) {
            // A negative index selects nothing. `selectLiuNianChild` just clears every highlight.
            selectLiuNianChild(liuNianAdapter2.data[0], selectedLiuNianIndex)
        } else {
            list?.get(selectedLiuNianIndex)?.let { model ->
                if (isXiaoYun) {
                    // For a xiao yun, the da yun column (size − 4 keeps the pillars) is first
                    // replaced by the liu nian's xiao yun column. The liu nian column is then
                    // prepended in front of it.
                    updateBasicAdapter(basicAdapter1.data.size - 4, model.xiaoYunBaZiShenShaVo)
                }
                updateBasicAdapter(basicAdapter1.data.size - 5, model.baZiShenShaVo)
            }
            // The month request uses the same index. In grouped mode it adds 1 for the marker.
            requestLiuMonth(selectedLiuNianIndex, isOpen)
        }
    }

    private fun requestLiuMonth(position: Int, isOpen: Boolean) {
        if (isOpen) {
            showLoading("正在加载")
        }
        buildSpanTexts()
        val isFilterDaYun = (getCachedView(AppR.id.switchDaYun) as SwitchCompat).isChecked
        // In grouped mode the year comes from the checked da yun's row, shifted past the leading
        // marker. In flat mode it comes straight from the flat list.
        val currentYear = if (isFilterDaYun) {
            val model = liuNianAdapter2.data[daYunAdapter.baseCheckPosition]
            model.listYear[position + 1].year
        } else {
            liuNianAdapter1.getItem(position).year
        }
        val req = RxHttp.postForm("api/baZi/getDaYunLiuMonthOnNew")
        req.add("appid", "YOUR_APP_ID")
        req.add("year", currentYear)
        req.add("siZhuTianGanArr", tianGanText)
        req.add("diZhiArr", diZhiText)
        req.add("naYinYear", naYinYear)
        req.add("sex", AlmanacUtil.sexToIndex(sex))
        req.asClass(DaYunDataResp::class.java)
            .lifeOnMain(this)
            .subscribe {
                hideLoading()
                if (it.code == 200) {
                    //保存数据，以便后面再次查询 流日、流时
                    daYunDataList = it.obj.toMutableList()
                    if (it.obj.isNotEmpty()) {
                        //显示列表中去除尾部数据 (多余数据不显示在列表内)
                        it.obj.removeAt(it.obj.size - 1)
                    }
                    // New months invalidate any shown days and hours, so those lists are hidden.
                    refreshLiuYueList(it.obj, true)
                    refreshLiuRiList(null, false)
                    refreshLiuShiList(null, false)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun requestLiuDay(position: Int) {
        // The two guards need months loaded and an entry after `position`. With 13 stored entries,
        // position 12 is rejected because 13 ≥ 13.
        if (daYunDataList.isNullOrEmpty()) {
            Toast.makeText(requireActivity(), "暂无对应流日数据(01)", Toast.LENGTH_SHORT).show()
            return
        }
        if (position + 1 >= (daYunDataList?.size ?: 0)) {
            Toast.makeText(requireActivity(), "暂无对应流日数据(02)", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading("正在加载")
        buildSpanTexts()
        // The selected month gives the start date, and the entry after it gives the end date of
        // the day range sent to the server.
        val model = daYunDataList!![position]
        val nextModel = daYunDataList!![position + 1]
        val req = RxHttp.postForm("api/baZi/getDaYunLiuDayOnNew")
        req.add("appid", "YOUR_APP_ID")
        req.add("year", model.year)
        req.add("month", model.month)
        req.add("day", model.day)

        req.add("nextTimeYear", nextModel.year)
        req.add("nextTimeMonth", nextModel.month)
        req.add("nextTimehDay", nextModel.day)

        req.add("siZhuTianGanArr", tianGanText)
        req.add("diZhiArr", diZhiText)
        req.add("naYinYear", naYinYear)
        req.add("sex", AlmanacUtil.sexToIndex(sex))
        req.asClass(DaYunDataResp::class.java)
            .lifeOnMain(this)
            .subscribe {
                hideLoading()
                if (it.code == 200) {
                    refreshLiuRiList(it.obj, true)
                    refreshLiuShiList(null, false)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * `isForce` re-runs the request even when the tapped da yun is already checked, and makes the
     * response jump to the current year's liu nian.
     */
    internal fun openDaYunYear(position: Int, isForce: Boolean = false) {
        if (!UserManager.getInstance().isVip() && !FuncSwitchUtils.isAuditMode()) {
            AlmanacUtil.showVipTip(mContext, arrayListOf(R.mipmap.img_example_da_yun), "开通会员查看流月、流日、流时")
            return
        }
        (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
        // Work proceeds only when `updateCheckPosition` reports `true`, or when forced.
        if (daYunAdapter.updateCheckPosition(position) || isForce) {
            // A new da yun invalidates the old liu nian choice.
            selectedLiuNianIndex = -1
            val model = daYunAdapter.getItem(position)
            // Size − 4 keeps the four rightmost columns and drops any previous da yun and liu
            // columns. Five columns become title, da yun and four pillars, six in all.
            updateBasicAdapter(basicAdapter1.data.size - 4, model.yunPaiPanData)
            requestLiuNian(position, true, isForce)
        }
    }

    /**
     * Highlights at most one year across all grouped rows. Index 0 (the start marker) and negative
     * indices only clear.
     */
    private fun selectLiuNianChild(model: LiuNianModel, index: Int) {
        liuNianAdapter2.data.forEach { nianModel ->
            nianModel.listYear.forEach { yearModel ->
                yearModel.isSelect = false
            }
        }
        if (index > 0) {
            model.listYear[index].isSelect = true
        }
        // Re-submitting the same list forces a redraw after `isSelect` changes.
        liuNianAdapter2.setList(liuNianAdapter2.data)
    }

    private fun bindLiuNianAdapter2() {
        liuNianAdapter2 = LiuNianAdapter()
        (getCachedView(AppR.id.rvLiuNian) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvLiuNian) as RecyclerView).adapter = liuNianAdapter2
        liuNianAdapter2.setItemChildClickListener(object : LiuNianAdapter.ItemChildClickListener {
            override fun onItemChildClick(parentPosition: Int, childPosition: Int, model: LiuNianModel) {
                // Grouped-row taps carry both the da yun row and the child position within it.
                openLiuNianYear(parentPosition, childPosition, model)
            }
        })
    }

    private fun openLiuNianYear(parentPosition: Int, childPosition: Int, model: LiuNianModel) {
        // In audit mode a tap does nothing. When the feature is hidden or the user is not a VIP, a
        // tip is shown instead.
        if (FuncSwitchUtils.isAuditMode()) {
            return
        }
        if (!FuncSwitchUtils.isShowFunc()) {
            AlmanacUtil.showVipTipDefault(mContext, R.mipmap.img_example_da_yun)
            return
        }
        if (!UserManager.getInstance().isVip()) {
            AlmanacUtil.showVipTip(mContext, arrayListOf(R.mipmap.img_example_da_yun), "开通会员查看流月、流日、流时")
            return
        }
        // 首尾的起止年份不可选
        if (model.listYear[childPosition].yearValue.isEmpty()) {
            return
        }
        (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
        // Child position minus the leading marker gives the flat-list index.
        selectedLiuNianIndex = childPosition - 1
        selectLiuNianChild(model, childPosition)
        // The tapped row's da yun column replaces the current one, even when the row belongs to a
        // different da yun than the checked one.
        updateBasicAdapter(basicAdapter1.data.size - 4, daYunAdapter.data[parentPosition].yunPaiPanData)
        daYunAdapter.updateCheckPosition(parentPosition)
        // `isOpen` false stops the liu nian request from opening its own month loading dialog.
        // `requestLiuNian` shows its own loading dialog regardless.
        requestLiuNian(parentPosition, false)
    }

    private fun bindLiuRiAdapter() {
        liuRiAdapter = LiuRiAdapter()
        (getCachedView(AppR.id.rvLiuRi) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvLiuRi) as RecyclerView).adapter = liuRiAdapter
        liuRiAdapter.setOnItemClickListener { _, _, position ->
            (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
            // Work proceeds only when `updateCheckPosition` reports `true`. Size − 7 keeps the
            // month column and everything to its right before the day column is prepended.
            if (liuRiAdapter.updateCheckPosition(position)) {
                val model = liuRiAdapter.getItem(position)
                updateAgeText()
                updateBasicAdapter(basicAdapter1.data.size - 7, model.baZiShenShaVo)
                requestLiuHour(position)
            }
        }
    }

    /**
     * Unlike the month, day and hour versions, this one toasts whenever the list is empty.
     */
    private fun refreshLiuNianList(list: MutableList<DaYunDataModel>?) {
        (getCachedView(AppR.id.viewLiuNian) as LinearLayout).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        (getCachedView(AppR.id.rvLiuNian) as RecyclerView).scrollToPosition(0)
        // The check is cleared before new data is set, so a stale position never points into the
        // new list.
        liuNianAdapter1.updateCheckPosition(-1)
        liuNianAdapter1.setList(list)
        if (list.isNullOrEmpty()) {
            Toast.makeText(requireActivity(), "暂无当前流年数据", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the section on empty data and resets scroll and check. The toast is shown only when
     * the caller asks for it.
     */
    private fun refreshLiuRiList(list: MutableList<DaYunDataModel>?, isAlertTip: Boolean = false) {
        (getCachedView(AppR.id.viewLiuRi) as LinearLayout).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        (getCachedView(AppR.id.rvLiuRi) as RecyclerView).scrollToPosition(0)
        liuRiAdapter.updateCheckPosition(-1)
        liuRiAdapter.setList(list)
        if (list.isNullOrEmpty() && isAlertTip) {
            Toast.makeText(requireActivity(), "暂无当前流日数据", Toast.LENGTH_SHORT).show()
        }
    }

    private fun refreshLiuYueList(list: MutableList<DaYunDataModel>?, isAlertTip: Boolean = false) {
        (getCachedView(AppR.id.viewLiuYue) as LinearLayout).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        (getCachedView(AppR.id.rvLiuYue) as RecyclerView).scrollToPosition(0)
        liuYueAdapter.updateCheckPosition(-1)
        liuYueAdapter.setList(list)
        if (list.isNullOrEmpty() && isAlertTip) {
            Toast.makeText(requireActivity(), "暂无当前流月数据", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openLiuNianDetail(position: Int, isPersistCurrentLiuYue: Boolean = false) {
        // The whole handler is skipped in audit mode. Otherwise the feature switch and VIP status
        // gate it, as in `openLiuNianYear`.
        if (!FuncSwitchUtils.isAuditMode()) {
            if (!FuncSwitchUtils.isShowFunc()) {
                AlmanacUtil.showVipTipDefault(mContext, R.mipmap.img_example_da_yun)
                return
            } else if (!UserManager.getInstance().isVip()) {
                AlmanacUtil.showVipTip(mContext, arrayListOf(R.mipmap.img_example_da_yun), "开通会员查看流月、流日、流时")
                return
            }
            (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
            // Work proceeds only when `updateCheckPosition` reports `true`.
            if (liuNianAdapter1.updateCheckPosition(position)) {
                // Here the flat position is the liu nian index itself, with no marker offset.
                selectedLiuNianIndex = position
                val model = liuNianAdapter1.getItem(position)
                updateAgeText()
                // The cast assumes a da yun is checked. `checkData` gives the current da yun
                // entry.
                val dayunModel = daYunAdapter.checkData() as DaYunYearMapModel
                if (dayunModel.isXiaoYun == 1) {
                    // Same xiao yun replacement as in `showFilteredLiuNian`: size − 4 swaps the da
                    // yun column, then size − 5 prepends the liu nian column.
                    updateBasicAdapter(basicAdapter1.data.size - 4, model.xiaoYunBaZiShenShaVo)
                }
                updateBasicAdapter(basicAdapter1.data.size - 5, model.baZiShenShaVo)
                // A persisted jump (from `requestLiuNian`'s current-year path) loads months
                // without a loading dialog.
                requestLiuMonth(position, !isPersistCurrentLiuYue)
            }

        }
    }

    private fun bindLiuYueAdapter() {
        liuYueAdapter = LiuYueAdapter()
        (getCachedView(AppR.id.rvLiuYue) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvLiuYue) as RecyclerView).adapter = liuYueAdapter
        liuYueAdapter.setOnItemClickListener { _, _, position ->
            (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
            // Size − 6 keeps the liu nian column and everything to its right before the month
            // column is prepended. The day request then uses this month position.
            if (liuYueAdapter.updateCheckPosition(position)) {
                val model = liuYueAdapter.getItem(position)
                updateAgeText()
                updateBasicAdapter(basicAdapter1.data.size - 6, model.baZiShenShaVo)
                requestLiuDay(position)
            }
        }
    }

    private fun refreshLiuShiList(list: MutableList<DaYunDataModel>?, isAlertTip: Boolean = false) {
        (getCachedView(AppR.id.viewLiuShi) as LinearLayout).visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        (getCachedView(AppR.id.rvLiuShi) as RecyclerView).scrollToPosition(0)
        liuShiAdapter.updateCheckPosition(-1)
        liuShiAdapter.setList(list)
        if (list.isNullOrEmpty() && isAlertTip) {
            Toast.makeText(requireActivity(), "暂无当前流时数据", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The selected day's year, month and day become the request date. The response fills the hour
     * list and shows a toast when it is empty.
     */
    private fun requestLiuHour(position: Int) {
        showLoading("正在加载")
        buildSpanTexts()
        val model = liuRiAdapter.getItem(position)
        val req = RxHttp.postForm("api/baZi/getDaYunLiuHourOnNew")
        req.add("appid", "YOUR_APP_ID")
        req.add("year", model.year)
        req.add("month", model.month)
        req.add("day", model.day)
        req.add("siZhuTianGanArr", tianGanText)
        req.add("diZhiArr", diZhiText)
        req.add("naYinYear", naYinYear)
        req.add("sex", AlmanacUtil.sexToIndex(sex))
        req.asClass(DaYunDataResp::class.java)
            .lifeOnMain(this)
            .subscribe {
                hideLoading()
                if (it.code == 200) {
                    refreshLiuShiList(it.obj, true)
                } else {
                    Toast.makeText(requireActivity(), it.msg, Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun bindLiuShiAdapter() {
        liuShiAdapter = LiuShiAdapter()
        (getCachedView(AppR.id.rvLiuShi) as RecyclerView).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (getCachedView(AppR.id.rvLiuShi) as RecyclerView).adapter = liuShiAdapter
        liuShiAdapter.setOnItemClickListener { _, _, position ->
            (getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked = false
            if (liuShiAdapter.updateCheckPosition(position)) {
                val model = liuShiAdapter.getItem(position)
                // Size − 8 keeps the day column and everything to its right. With four pillars
                // this gives nine columns, and the title column is then left out because the size
                // is no longer under 9.
                updateBasicAdapter(basicAdapter1.data.size - 8, model.baZiShenShaVo)
            }
        }
    }

    /**
     * Shows the model's favourable-element list. It runs once after loading, because the adapter
     * is local and not kept.
     */
    private fun bindLoveGodAdapter() {
        val adapter = LoveGodAdapter()
        (getCachedView(AppR.id.rvLoveGod) as RecyclerView?)?.layoutManager = LinearLayoutManager(mContext)
        (getCachedView(AppR.id.rvLoveGod) as RecyclerView?)?.adapter = adapter
        adapter.setList(model.xiYonShenList)
    }

    private fun bindShenShaAdapter() {
        shenShaAdapter = SeniorShenShaAdapter()
        (getCachedView(AppR.id.rvShenSha) as RecyclerView?)?.layoutManager = LinearLayoutManager(mContext)
        (getCachedView(AppR.id.rvShenSha) as RecyclerView?)?.adapter = shenShaAdapter
        buildShenShaList()
    }

    /**
     * Rebuilt on every grid change and by `onExpandChanged`. The first group always lists every
     * pillar from the model, independent of the grid.
     */
    private fun buildShenShaList() {
        val list = ArrayList<SeniorShenShaModel>()
        val siZhuShenSha = SeniorShenShaModel()
        siZhuShenSha.title = "四柱神煞"
        val siZhuChildren = ArrayList<SeniorShenShaChildModel>()
        for (siZhu in model.baZiListOnSiZhu) {
            val child = SeniorShenShaChildModel()
            child.tianGanDiZhi = siZhu.tianGan + siZhu.diZhi + ": "
            child.shenShaVoList = siZhu.shenShaVoList
            siZhuChildren.add(child)
        }
        siZhuShenSha.list = siZhuChildren
        list.add(siZhuShenSha)
        // 未选中时追加大运及当前选中的流年、流月等神煞
        if (!(getCachedView(AppR.id.tvShowStatus) as TextView).isSelected) {
            val daYunShenSha = SeniorShenShaModel()
            daYunShenSha.title = "大运神煞"
            val daYunChildren = ArrayList<SeniorShenShaChildModel>()
            // Lists every da yun, not only the checked one.
            for (daYun in model.daYunYearMap) {
                val child = SeniorShenShaChildModel()
                child.tianGanDiZhi = daYun.yunTianGan + daYun.yunDiZhi + ": "
                child.shenShaVoList = daYun.yunPaiPanData.shenShaVoList
                daYunChildren.add(child)
            }
            daYunShenSha.list = daYunChildren
            list.add(daYunShenSha)
            if (basicAdapter1.data.isNotEmpty()) {
                // Scans the grid from right to left and adds one single-entry group per liu
                // column. Pillar columns, the title column and the da yun column are skipped by
                // title, and the group title is the column title plus "神煞".
                for (index in basicAdapter1.data.size - 1 downTo 0) {
                    val item = basicAdapter1.data[index]
                    if (!TextUtils.equals("年柱", item.title)
                        && !TextUtils.equals("月柱", item.title)
                        && !TextUtils.equals("日柱", item.title)
                        && !TextUtils.equals("时柱", item.title)
                        && !TextUtils.equals("日期", item.title)
                        && !TextUtils.equals("大运", item.title)
                    ) {
                        val shenSha = SeniorShenShaModel()
                        shenSha.title = item.title + "神煞"
                        val children = ArrayList<SeniorShenShaChildModel>()
                        val child = SeniorShenShaChildModel()
                        child.tianGanDiZhi = item.tianGan + item.diZhi + ": "
                        child.shenShaVoList = item.shenShaVoList
                        children.add(child)
                        shenSha.list = children
                        list.add(shenSha)
                    }
                }
            }
        }
        shenShaAdapter.setList(list)
    }

    /**
     * The year, month and day of the deepest selection are converted to lunar and compared with
     * the birth date to give whole years and months.
     */
    private fun updateAgeText() {
        val dyModel = daYunAdapter.checkData()
        val yueModel = liuYueAdapter.checkData()
        val riModel = liuRiAdapter.checkData()
        // In grouped mode the year comes from the chosen liu nian if the index is strictly inside
        // the row, so neither end marker is used. Otherwise it falls back to the da yun start
        // year, then to the current year.
        val currentLiuNian = if ((getCachedView(AppR.id.switchDaYun) as SwitchCompat).isChecked) {
            val index = selectedLiuNianIndex + 1
            val listYear = (liuNianAdapter2.getItem(daYunAdapter.baseCheckPosition)).listYear
            if (index > 0 && index < listYear.size - 1) {
                val model = liuNianAdapter2.getItem(daYunAdapter.baseCheckPosition).listYear[index]
                model.year
            } else {
                if (dyModel != null) {
                    dyModel.daYunYear ?: DateUtils.formatCurrentDate("yyyy")
                } else {
                    DateUtils.formatCurrentDate("yyyy")
                }
            }
        } else {
            val liuNianModel = liuNianAdapter1.checkData()
            // Flat mode tries the checked liu nian, then the checked da yun, then the current
            // year.
            liuNianModel?.year ?: dyModel?.daYunYear ?: DateUtils.formatCurrentDate("yyyy")

        }
        // With no month or day chosen, today's month and day are used. For example, da yun "1990"
        // with nothing deeper selected yields a 1990 date with today's month and day.
        val currentLiuYue = yueModel?.month ?: DateUtils.formatCurrentDate("MM")
        val currentLiuRi = riModel?.day ?: DateUtils.formatCurrentDate("dd")
        // Each part must parse as an integer and form a valid solar date.
        val selDate = Solar.fromYmd(
            currentLiuNian.toInt(), currentLiuYue.toInt(), currentLiuRi.toInt()
        ).lunar
        val birthDate = Solar.fromYmd(
            model.baZi.year.toInt(), model.baZi.month, model.baZi.day
        ).lunar
        // The pair's first value is years and its second is months, shown as "{y}岁{m}月".
        val pair = AgeUtils.calculateAge(selDate, birthDate)
        val y = pair.first
        val m = pair.second
        (getCachedView(AppR.id.tv_age) as TextView).text = "${y}岁${m}月"
    }

    /**
     * Keeps columns from `startIndex` to the end, prepends the new column and adds a title if the
     * list is short enough. Example: from title and four pillars, `startIndex` 1 keeps the four
     * pillars, and adding the da yun and title gives six.
     */
    private fun updateBasicAdapter(startIndex: Int, currentHeaderModel: BaZiListOnSiZhuModel) {
        // A negative start means the grid has fewer columns than the caller's offset assumes, so
        // nothing changes.
        if (startIndex < 0) {
            return
        }
        val currentList = basicAdapter1.data
        val resultList = mutableListOf<BaZiListOnSiZhuModel>().apply {
            // `subList` is a view of the adapter list. Copying it into a new list first lets
            // `setList` replace the data safely.
            addAll(currentList.subList(startIndex, currentList.size))
        }
        resultList.add(0, currentHeaderModel)
        // At nine or more columns no title is added, and a title already at the front is not
        // duplicated.
        if (resultList.isNotEmpty() && resultList.size < 9 && !resultList[0].isTitle) {
            resultList.add(0, createTitleModel())
        }
        (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).layoutManager = GridLayoutManager(mContext, resultList.size)
        // The span count equals the column count, so every column sits on one grid row.
        basicAdapter1.setList(resultList)
        (getCachedView(AppR.id.rvComposingStick2) as RecyclerView).layoutManager = GridLayoutManager(mContext, resultList.size)
        basicAdapter2.setList(resultList)

        updateSuiYunTexts()
        buildShenShaList()
    }

    /**
     * Unlike `updateBasicAdapter`, this neither refreshes the sui yun texts nor rebuilds the
     * ShenSha list.
     */
    private fun updateTmsAdapter(startIndex: Int) {
        if (startIndex < 0) {
            return
        }
        val currentList = basicAdapter1.data
        val resultList = mutableListOf<BaZiListOnSiZhuModel>().apply {
            addAll(currentList.subList(startIndex, currentList.size))
        }
        // With the switch on, the result reads shen gong, ming gong, tai yuan, then the four kept
        // columns.
        if ((getCachedView(AppR.id.switchTms) as SwitchCompat).isChecked) {
            resultList.add(0, model.taiYuanPaiPanData)
            resultList.add(0, model.mingGongPaiPanData)
            resultList.add(0, model.shenGongPaiPanData)
        } else {
            // With the switch off, each checked level is re-prepended from da yun down to liu shi,
            // so the deepest level ends up leftmost.
            if (daYunAdapter.baseCheckPosition >= 0) {
                resultList.add(0, daYunAdapter.getItem(daYunAdapter.baseCheckPosition).yunPaiPanData)
            }
            if (liuNianAdapter1.baseCheckPosition >= 0) {
                resultList.add(0, liuNianAdapter1.getItem(liuNianAdapter1.baseCheckPosition).baZiShenShaVo)
            }
            if (liuYueAdapter.baseCheckPosition >= 0) {
                resultList.add(0, liuYueAdapter.getItem(liuYueAdapter.baseCheckPosition).baZiShenShaVo)
            }
            if (liuRiAdapter.baseCheckPosition >= 0) {
                resultList.add(0, liuRiAdapter.getItem(liuRiAdapter.baseCheckPosition).baZiShenShaVo)
            }
            if (liuShiAdapter.baseCheckPosition >= 0) {
                resultList.add(0, liuShiAdapter.getItem(liuShiAdapter.baseCheckPosition).baZiShenShaVo)
            }
        }

        // Same title rule as in `updateBasicAdapter`: a title column only while the grid has fewer
        // than nine columns.
        if (resultList.isNotEmpty() && resultList.size < 9 && !resultList[0].isTitle) {
            resultList.add(0, createTitleModel())
        }
        (getCachedView(AppR.id.rvComposingStick1) as RecyclerView).layoutManager = GridLayoutManager(mContext, resultList.size)
        basicAdapter1.setList(resultList)
        (getCachedView(AppR.id.rvComposingStick2) as RecyclerView).layoutManager = GridLayoutManager(mContext, resultList.size)
        basicAdapter2.setList(resultList)
    }

    /**
     * The icon's selected state toggles between real details and masked placeholders. The case
     * name is preferred over the "key_name" argument when it is not empty.
     */
    private fun updateNameAndDate() {
        // 设置姓名下的出生阳历 农历 时间
        if ((getCachedView(AppR.id.iconVisible) as QMUIAlphaImageButton).isSelected) {
            (getCachedView(AppR.id.tvName) as TextView).text = (if (model.baZiUserCase?.caseName.isNullOrEmpty()) arguments?.getString("key_name") else model.baZiUserCase?.caseName).toString()
            (getCachedView(AppR.id.tvCalenderDate) as TextView?)?.run {
                text = "阳历：${model.dateFormat}"
            }
            (getCachedView(AppR.id.tvLunarCalenderDate) as TextView?)?.run {
                text = "农历：${model.baZi.lunarDateFormat}"
            }
        } else {
            (getCachedView(AppR.id.tvName) as TextView).text = "***"
            (getCachedView(AppR.id.tvCalenderDate) as TextView?)?.run { text = "阳历：****年**月**日 **:**" }
            (getCachedView(AppR.id.tvLunarCalenderDate) as TextView?)?.run { text = "农历：****年*月** *时" }
        }
    }

    /**
     * Internal accessors and setters that expose fragment state and private steps to other classes
     * in the module.
     */
    internal val mModel get() = model
    internal val mAdapterBasic1 get() = basicAdapter1
    internal val mAdapterBasic2 get() = basicAdapter2
    internal val mAdapterDaYun get() = daYunAdapter
    internal val titleModel get() = createTitleModel()
    internal val currentContext get() = mContext
    /**
     * Written by `showSiZhuTianGan` and `showSiZhuDiZhi`. Nothing in this class reads them.
     */
    internal var heavenlyStemSource = ""
    internal var earthlyBranchSource = ""
    /**
     * Replaces the model without refreshing any view. Callers must trigger the rebuild themselves.
     */
    internal fun bindModel(m: CSBasicModel) { model = m }
    internal fun showSiZhuTianGan(s: String) { heavenlyStemSource = s }
    internal fun showSiZhuDiZhi(s: String) { earthlyBranchSource = s }
    internal fun showNaYinYear(s: String) { naYinYear = s }
    internal fun setDeLingText(tv: TextView?, s: String) { tv?.text = s }
    /**
     * Scrolls the da yun list to the checked entry. It needs the view to exist.
     */
    internal fun updateDaYunView() = (getCachedView(AppR.id.rvDaYun) as RecyclerView).scrollToPosition(daYunAdapter.baseCheckPosition)
    /**
     * Both the tian gan and di zhi hooks below re-run the same `updateSuiYunTexts`.
     */
    internal fun setupSiZhuViews() = buildSpanTexts()
    internal fun setupShenShaViews() = buildShenShaList()
    internal fun setupTianGanViews() = updateSuiYunTexts()
    internal fun setupDiZhiViews() = updateSuiYunTexts()
    internal fun findCachedViewById(id: Int) = getCachedView(id)
    internal fun onExpandChanged() = buildShenShaList()
    internal fun onIconVisibilityChanged() = updateNameAndDate()
    internal fun openDaYunYearOf(position: Int, isForce: Boolean) = openDaYunYear(position, isForce)
    /**
     * Opens the login screen. `false` is passed through to `LoginIndexActivity.start` unchanged.
     */
    internal fun requireLogin() = LoginIndexActivity.start(mContext, false)

    fun clearViews() {
        views.clear()
    }

    /**
     * Looks the view up once and memoizes it. A null result is not cached, so the lookup is
     * retried later, and `getView` is null before the view is created or after it is destroyed.
     */
    fun getCachedView(id: Int): View? {
        var view = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                views[id] = view
            }
        }
        return view
    }

    /**
     * The cache is cleared so that a recreated view hierarchy is looked up again instead of
     * reusing destroyed views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * An EventBus handler on the main thread, reacting to user-state events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(message: UserEvent) {
        // Events that arrive while no view exists are ignored.
        if (view == null) return
        // Only VIP users change the tip views. For non-VIP users the current visibility stays as
        // it is.
        if (UserManager.getInstance().isVip()) {
            // When the feature is hidden, the version tip is shown and the da yun VIP prompt is
            // removed. Otherwise both the tip and the prompt are hidden.
            if (!FuncSwitchUtils.isShowFunc()) {
                (getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView?)?.visibility = View.VISIBLE
                (getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView).setDialogType((getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView).TYPE_VERSION_TIP)
                (getCachedView(AppR.id.viewDaYunOpenVip) as LinearLayout).visibility = View.GONE
            } else {
                if (!UserManager.getInstance().isVip()) {
                    (getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView?)?.visibility = View.VISIBLE
                    (getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView).setDialogType((getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView).TYPE_VIP_TIP)
                    (getCachedView(AppR.id.viewDaYunOpenVip) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (getCachedView(AppR.id.viewVipUnlock2) as FuncTipsVipView?)?.visibility = View.GONE
                    (getCachedView(AppR.id.viewDaYunOpenVip) as LinearLayout).visibility = View.GONE
                }
            }
        }
    }

}
