/*
 * Shows the chart and analysis for one saved case taken from the fragment arguments, and lets the
 * user spend a use count to have the server generate that analysis. initData wires the buttons and
 * requests the use count and the price config. A successful count response chains into the
 * report-detail request, whose reportStatus picks the screen state through updateResultState.
 * Generating lowers the local count first and restores it on failure. A finished report binds
 * texts, ratio bars, DeLing cells, the pillar grid, the circulation view, the HTML page and the
 * five-element bars. These steps share useCount, reportType, reportDetail and the visibility
 * flags.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import org.jsoup.Jsoup
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.activity.CSReportDetailActivity
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiReportInfoAdapter
import com.dalnotec.xcsrfh.sdewt.dialog.CSReportTypeDialog
import com.dalnotec.xcsrfh.sdewt.dialog.ReportLoadingDialog
import com.dalnotec.xcsrfh.sdewt.dialog.SystemTipsDialog
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.GenerateReportStatusResp
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailModel
import com.dalnotec.xcsrfh.sdewt.entity.ReportDetailResp
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.entity.UseCountModel
import com.dalnotec.xcsrfh.sdewt.entity.UseCountResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.entity.event.ServerPriceConfigModel
import com.dalnotec.xcsrfh.sdewt.entity.event.ServerPriceConfigResp
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.CSReportPayActivity
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.PercentUtils
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import com.dalnotec.xcsrfh.sdewt.view.DualColorRatioProgressBar
import com.dalnotec.xcsrfh.sdewt.view.FourPillarsCirculationView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.wrapper.param.RxHttp

/**
 * SetTextI18n is suppressed because labels are built by concatenating fixed Chinese prefixes with
 * server values.
 */
@SuppressLint("SetTextI18n")
class CSGenerateReportFragment : BaseFragment() {

    /**
     * Created by setupAdapter during initData; bindReportModel calls setList on it, so it must be
     * assigned before any finished report is bound.
     */
    private lateinit var adapter: BaZiReportInfoAdapter
    /**
     * Case read from the "key_model" argument; it supplies the time, sex and name sent to the
     * server, and a null value stops both generation and the detail fetch with a tip.
     */
    private var composingStick: ComposingStickCaseModel? = null

    /**
     * Last count model from the server; generateReport lowers remainCount before its request and
     * restoreUseCount raises it back, so the labels track the count the user still has.
     */
    private var useCount: UseCountModel? = null

    /**
     * Stays null until a price response with code 200 arrives; while null, a user without
     * remaining uses gets a retry tip instead of the pay page.
     */
    private var serverPriceConfig: ServerPriceConfigModel? = null

    /**
     * Assigned only when a detail response reports status 1; animateWuXingBars returns at once
     * while it is null, so tab switches before that do nothing.
     */
    private var reportDetail: ReportDetailModel? = null

    /**
     * Mirrors the last setUserVisibleHint value; it gates the generating toast and whether the
     * tips dialog may show now.
     */
    private var visibleToUser = false
    /**
     * Set when a report finishes while the fragment is hidden, so the tips dialog is shown on the
     * next visible hint instead of being lost.
     */
    private var pendingVisibleTip = false

    override fun getLayoutId(): Int {
        // The layout id comes from the R class of another package, not from this module's R.
        return com.loepalzo.dieji.R.layout.fragment_cs_genarate_report
    }

    /**
     * bindClickListeners and setupAdapter both call requireView, so this must run after the view
     * exists; fetchUseCount only starts a request, and its response later calls fetchReportDetail,
     * which reads composingStick.
     */
    override fun initData() {
        bindClickListeners()
        fetchUseCount()
        fetchServerPriceConfig()
        // The nullable cast yields null when the argument is missing instead of throwing.
        composingStick = arguments?.getSerializable("key_model") as ComposingStickCaseModel?
        //初始化adapter
        setupAdapter()
    }

    /**
     * The pending flag is cleared before the dialog is shown, so a later visible hint does not
     * open it again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
        if (isVisibleToUser && pendingVisibleTip) {
            pendingVisibleTip = false
            showSystemTips()
        }
    }

    /**
     * Report type chosen in CSReportTypeDialog; it is sent both when generating and when fetching
     * the detail, so detail requests ask for the last chosen type, and for the initial value until
     * one is chosen.
     */
    private var reportType = ""

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** --- 点击 --- */
    private fun onGenerateClicked() {
        handleGenerateClick()
    }

    /**
     * mContext is provided by BaseFragment.
     */
    private fun getHostContext(): Context = mContext

    private fun getUseCount(): UseCountModel? = useCount

    private fun getServerPriceConfig(): ServerPriceConfigModel? = serverPriceConfig

    private fun setReportType(s: String) {
        reportType = s
    }

    private fun onWuXingTabSelected(position: Int) {
        animateWuXingBars(position)
    }

    /**
     * Uses the error-style tip from BaseFragment, unlike showNormalTip used elsewhere for the
     * missing-case message.
     */
    private fun showTipOnView(view: View, msg: String) {
        showErrorTip(view, msg)
    }

    private fun openVipPage() {
        openVip()
    }

    /**
     * Builds the title row placed first in the grid list; isTitle marks it apart from the server
     * rows that follow it.
     */
    private fun createHeaderModel(): BaZiListOnSiZhuModel {
        val header = BaZiListOnSiZhuModel()
        header.isTitle = true
        header.title = "日期"
        header.zhuXin = "主星"
        header.tianGan = "天干"
        header.diZhi = "地支"
        header.kongWang = "空亡"
        header.naYin = "纳音"
        return header
    }

    /**
     * The button's selected flag carries the mode: updateResultState sets it true only in the
     * generating state and false only in the not-generated state. A selected button therefore
     * refreshes the detail with a progress indicator, and an unselected one starts a new
     * generation through the type dialog.
     */
    private fun handleGenerateClick() {
        val isGenerate = requireView().findViewById<TextView>(R.id.tvGenerateReport).isSelected
        if (isGenerate) {
            // 刷新解析
            fetchReportDetail(true)
        } else {
            // Checked before the dialog opens so no type is chosen for a case that cannot be sent.
            if (composingStick == null) {
                showNormalTip(
                    requireView().findViewById<TextView>(R.id.tvGenerateReport),
                    "未获取到排盘信息"
                )
                return
            }
            val dialog = CSReportTypeDialog(getHostContext())
            dialog.setOnFuncListener(object : CSReportTypeDialog.OnFuncListener {
                override fun onGenerate(id: String) {
                    // A null count model counts as zero, e.g. remain 3 leads to generateReport and
                    // remain 0 leads to the pay page or the retry tip.
                    if ((getUseCount()?.getRemainCount() ?: 0) > 0) {
                        setReportType(id)
                        generateReport(reportType = id)
                    } else {
                        // The pay page needs the price config, so a failed or non-200 price
                        // request leaves the user with the retry tip.
                        if (getServerPriceConfig() != null) {
                            CSReportPayActivity.Companion.start(
                                getHostContext(),
                                getServerPriceConfig()!!
                            )
                        } else {
                            showTipOnView(
                                requireView().findViewById<TextView>(R.id.tvGenerateReport),
                                "请尝试重新生成"
                            )
                        }
                    }
                }
            })
            dialog.show()
        }
    }

    /** --- 获取价格配置 --- */
    private fun fetchServerPriceConfig() {
        // Form post with appKey and serverType "5"; RxLife.to(this) ties the subscription to this
        // fragment's lifecycle so callbacks stop after it ends.
        val api = RxHttp.postForm("api/bsServerConfigApi/getAppServerConfig")
        api.add("appKey", "YOUR_APP_ID")
        api.add("serverType", "5")

        api.asClass<ServerPriceConfigResp>(ServerPriceConfigResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { resp -> onPriceConfigSuccess(resp) },
                { e -> onPriceConfigError(e) }
            )
    }

    /**
     * hideLoading runs on every result; the config is kept only on code 200 and otherwise stays as
     * it was.
     */
    private fun onPriceConfigSuccess(resp: ServerPriceConfigResp) {
        hideLoading()
        if (resp.code == 200) {
            serverPriceConfig = resp.data
        }
    }

    /**
     * A failed price request only hides loading; the config stays null, which later routes an
     * out-of-uses user to the retry tip.
     */
    private fun onPriceConfigError(e: Throwable) {
        hideLoading()
    }

    /** --- 获取解析结果 --- */
    private fun fetchReportDetail(loading: Boolean = false) {
        val calendar = composingStick?.dateFormat
        val sex = composingStick?.sex ?: -1

        // Returns with only a toast, so the screen state is left as it was.
        if (sex == -1 || TextUtils.isEmpty(calendar)) {
            Toast.makeText(requireActivity(), "未获取到排盘信息", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the explicit refresh asks for progress; the first fetch follows fetchUseCount,
        // whose loading tip is hidden by this request's callbacks.
        if (loading) {
            showProgress()
        }

        val api = RxHttp.postForm("api/baZi/getPaiPanReportOnDataType")
        api.add("appid", "YOUR_APP_ID")
        api.add("userId", UserManager.getInstance().getUserId())
        api.add("solarTime", calendar)
        api.add("sex", sex)
        api.add("reportType", reportType)

        api.asClass<ReportDetailResp>(ReportDetailResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { resp -> onReportDetailResponse(resp) },
                { e -> onReportDetailError(e) }
            )
    }

    /**
     * Maps reportStatus to the screen: 1 shows the finished report, -1 returns the spent count and
     * shows the not-generated state, -2 shows the not-generated state, and any other value shows
     * the generating state. A non-200 code also falls back to the not-generated state.
     */
    private fun onReportDetailResponse(resp: ReportDetailResp) {
        hideLoading()
        if (resp.code == 200) {
            when (resp.obj.reportStatus) {
                1 -> {
                    // The flag is set first and cleared at once when visible, so the tips dialog
                    // shows now if the user can see the page, or on the next visible hint
                    // otherwise.
                    pendingVisibleTip = true
                    if (visibleToUser) {
                        pendingVisibleTip = false
                        showSystemTips()
                    }
                    // The result container is shown before the data is bound into it.
                    updateResultState(2)
                    //保存最新的数据模型
                    reportDetail = resp.obj
                    //绑定生成结果
                    bindReportModel(resp.obj)
                    //开始加载五行tab状态
                    setupWuXingTabs()
                    // Tabs are rebuilt on every finished response, then the bars animate for tab
                    // 0, the energy view.
                    animateWuXingBars(0)
                }

                -1 -> {
                    updateResultState()
                    // Adds one back to the local count to match the server's message that the
                    // spent use was returned.
                    restoreUseCount()
                    Toast.makeText(
                        requireActivity(),
                        "解析生成失败，消耗的次数已返还至您账户",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                -2 -> updateResultState()
                else -> updateResultState(1)
            }
        } else {
            updateResultState()
        }
    }

    /**
     * A network failure shows the not-generated state so the user can try again.
     */
    private fun onReportDetailError(e: Throwable) {
        hideLoading()
        updateResultState()
    }

    /** --- 获取使用次数 --- */
    private fun fetchUseCount() {
        // Returns without a request when the view is gone, since the callbacks write to views
        // through requireView.
        if (view == null) return
        showLoadingTip("正在加载...")
        val api = RxHttp.postForm("featureUse/getUserCountOnPaiPanReport")
        api.add("appid", "YOUR_APP_ID")
        api.add("userId", UserManager.getInstance().getUserId())
        // type 1 selects which use count the server returns.
        api.add("type", 1)

        api.asClass<UseCountResp>(UseCountResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { resp -> onUseCountResponse(resp) },
                { e -> onUseCountError(e) }
            )
    }

    /**
     * Both count labels are filled because only one of them is visible at a time, depending on the
     * VIP layout chosen in updateResultState.
     */
    private fun onUseCountResponse(resp: UseCountResp) {
        if (resp.code == 200) {
            useCount = resp.`object`
            requireView().findViewById<TextView>(R.id.tvUseCount).text =
                "剩余:${useCount?.remainCount ?: 0}"
            requireView().findViewById<TextView>(R.id.tvUseCountSingle).text =
                "剩余:${useCount?.remainCount ?: 0}"
            // The detail fetch runs only after a successful count fetch, so the finished,
            // generating or empty state always sits on top of a current count.
            fetchReportDetail()
        } else {
            // Error codes 01 for a non-200 reply and 02 for a failed request tell the two count
            // failures apart in the toast.
            hideLoading()
            requireView().findViewById<TextView>(R.id.tvUseCount).text = "剩余:0"
            requireView().findViewById<TextView>(R.id.tvUseCountSingle).text = "剩余:0"
            Toast.makeText(requireActivity(), "解析使用次数获取失败：01", Toast.LENGTH_SHORT).show()
            updateResultState()
        }
    }

    private fun onUseCountError(e: Throwable) {
        hideLoading()
        requireView().findViewById<TextView>(R.id.tvUseCount).text = "剩余:0"
        requireView().findViewById<TextView>(R.id.tvUseCountSingle).text = "剩余:0"
        Toast.makeText(requireActivity(), "解析使用次数获取失败：02", Toast.LENGTH_SHORT).show()
        updateResultState()
    }

    /** --- adapter --- */
    private fun setupAdapter() {
        // The grid uses five columns; the header row and the server rows all go into this one
        // adapter.
        adapter = BaZiReportInfoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick).layoutManager =
            GridLayoutManager(mContext, 5)
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick).adapter = adapter
    }

    /** --- 事件绑定 --- */
    private fun bindClickListeners() {
        // Debounce: a click counts only if more than 400 ms passed since the last recorded click
        // on the same view, e.g. clicks at 1000 ms and 1300 ms fire once, while 1000 ms and 1401
        // ms fire twice; Checkable views always pass.
        requireView().findViewById<TextView>(R.id.tvGenerateReport).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeClick = System.currentTimeMillis()
                if (currentTimeClick - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                    ClickUtils.setLastClickTime(view, currentTimeClick)
                    onGenerateClicked()
                }
            }
        })
        // Single-generate button of the non-VIP layout; it shares the same handler and debounce as
        // the main button.
        requireView().findViewById<TextView>(R.id.tvSingleGenerate).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeClick = System.currentTimeMillis()
                if (currentTimeClick - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                    ClickUtils.setLastClickTime(view, currentTimeClick)
                    onGenerateClicked()
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvExample).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeClick = System.currentTimeMillis()
                if (currentTimeClick - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                    ClickUtils.setLastClickTime(view, currentTimeClick)
                    // Opens the detail page with fixed arguments for the example entry.
                    CSReportDetailActivity.Companion.start(getHostContext(), "",0, true)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvContactIM).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeClick = System.currentTimeMillis()
                if (currentTimeClick - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                    ClickUtils.setLastClickTime(view, currentTimeClick)
                    // Delegates the contact button to the login and VIP check.
                    AlmanacUtil.checkLoginAndVip(getHostContext())
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvOpenVip).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeClick = System.currentTimeMillis()
                if (currentTimeClick - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                    ClickUtils.setLastClickTime(view, currentTimeClick)
                    openVipPage()
                }
            }
        })
    }

    /** --- 生成命盘报告 --- */
    private fun generateReport(isRepeatGenerate: Int? = 0, reportType: String) {
        if (composingStick == null) {
            showNormalTip(
                requireView().findViewById<TextView>(R.id.tvGenerateReport),
                "未获取到排盘信息"
            )
            return
        }

        // The count is lowered before the request so both labels update at once, e.g. remain 2
        // shows 1; onGenerateResponse and onGenerateError call restoreUseCount on failure,
        // bringing it back to 2.
        useCount?.let { it.remainCount -= 1 }
        requireView().findViewById<TextView>(R.id.tvUseCount).text =
            "剩余:${useCount?.remainCount}"
        requireView().findViewById<TextView>(R.id.tvUseCountSingle).text =
            "剩余:${useCount?.remainCount}"

        // The dialog is handed to both callbacks, which dismiss it whichever way the request ends.
        val dialog = showLoadingDialog()

        val api = RxHttp.postForm("api/baZi/savePaiPanReportOnDataType")
        api.add("appid", "YOUR_APP_ID")
        api.add("userId", UserManager.getInstance().getUserId())
        api.add("solarTime", composingStick?.solarTime)
        api.add("zaoZiTime", composingStick?.dateFormat)
        api.add("sex", composingStick?.sex)
        api.add("reportName", composingStick?.caseName)
        api.add("isRepeatGenerate", isRepeatGenerate)
        api.add("reportType", reportType)

        api.asClass<GenerateReportStatusResp>(GenerateReportStatusResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { resp -> onGenerateResponse(dialog, resp) },
                { e -> onGenerateError(dialog, e) }
            )
    }

    /**
     * A code 200 with data status 200 chains into fetchReportDetail to read the real status; any
     * other data status shows the generating state and keeps the count lowered. A non-200 code
     * shows the server message and restores the count.
     */
    private fun onGenerateResponse(dialog: ReportLoadingDialog, resp: GenerateReportStatusResp) {
        hideLoading()
        dialog.dismiss()
        if (resp.code == 200) {
            if (resp.data.status == 200) {
                fetchReportDetail()
            } else {
                updateResultState(1)
            }
        } else {
            Toast.makeText(requireActivity(), "生成失败(01)：${resp.msg}", Toast.LENGTH_SHORT)
                .show()
            restoreUseCount()
        }
    }

    /**
     * A failed request gives back the use taken in generateReport and shows the exception message.
     */
    private fun onGenerateError(dialog: ReportLoadingDialog, e: Throwable) {
        dialog.dismiss()
        hideLoading()
        Toast.makeText(requireActivity(), "生成失败(02)：${e.message}", Toast.LENGTH_SHORT).show()
        restoreUseCount()
    }

    /** --- 绑定数据 --- */
    private fun bindReportModel(model: ReportDetailModel) {
        requireView().findViewById<TextView>(R.id.tvCalenderDate).text =
            "阳历：${model.solarTimeText}"
        requireView().findViewById<TextView>(R.id.tvZodiac).text = "生肖：${model.animal}"
        requireView().findViewById<TextView>(R.id.tvLunarCalenderDate).text =
            "农历：${model.baZi.lunarDateFormat}"

        try {
            // Both values are parsed from strings with toInt, e.g. 3 and 5 give total 8 and ratios
            // 0.375 and 0.625, which PercentUtils.multiply scales by 100 with 0 as its last
            // argument; any exception in this block resets the bar to 0 and 0.
            val tongDang = model.baZiOpinion.accomplice.toInt()
            val yiDang = model.baZiOpinion.differentAccomplice.toInt()
            val total = tongDang + yiDang
            val tongDangPercent = PercentUtils.multiply(tongDang / total.toDouble(), 100.0, 0).toInt()
            val yiDangPercent = PercentUtils.multiply(yiDang / total.toDouble(), 100.0, 0).toInt()
            requireView().findViewById<TextView>(R.id.tvTongDangPercent).text =
                "同党 ${tongDangPercent}%"
            requireView().findViewById<TextView>(R.id.tvYiDangPercent).text =
                "异党 ${yiDangPercent}%"
            // The dual bar gets the raw counts, not the percentages shown in the labels.
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(
                    model.baZiOpinion.accomplice.toInt(),
                    model.baZiOpinion.differentAccomplice.toInt()
                )
        } catch (_: Exception) {
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(0, 0)
        }

        //得令
        val deLingPeople = DeLingUtils.getDeLing(model.baZi.diZhiMonth)
        // The DeLing text is split on the full-width semicolon, and parts 0 to 4 fill the five
        // cells in order.
        val split = deLingPeople.split("；")
        if (split.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.viewDeLing)?.visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewDeLing)?.visibility = View.VISIBLE
            setDeLingText(requireView().findViewById<TextView>(R.id.tvDeLing1), split[0])
            setDeLingText(requireView().findViewById<TextView>(R.id.tvDeLing2), split[1])
            setDeLingText(requireView().findViewById<TextView>(R.id.tvDeLing3), split[2])
            setDeLingText(requireView().findViewById<TextView>(R.id.tvDeLing4), split[3])
            setDeLingText(requireView().findViewById<TextView>(R.id.tvDeLing5), split[4])
        }

        // The header built by createHeaderModel goes first so it becomes the grid's top row.
        val list = ArrayList<BaZiListOnSiZhuModel>()
        list.add(createHeaderModel())
        list.addAll(model.baZiVos)

        adapter.setList(list)

        //四柱流通
        val listSiZhu = ArrayList<SiZhuLiuTongModel>()
        // Each pillar becomes one circulation entry using only the first line of its fuXin text
        // and the relation computed from its tianGan and diZhi.
        model.baZiVos.forEach {
            val fuXinList = it.fuXin.split("\n")
            listSiZhu.add(
                SiZhuLiuTongModel(
                    it.tianGan,
                    it.diZhi,
                    it.zhuXin,
                    if (fuXinList.isNotEmpty()) fuXinList[0] else "",
                    SiZhuLiuTongRelationsUtils.getRestrictiveRelation(it.tianGan, it.diZhi)
                )
            )
        }
        requireView().findViewById<FourPillarsCirculationView>(R.id.viewFourPillars)
            .setListSiZhu(listSiZhu, false)

        // The HTML report is loaded last, after all native views are bound.
        setWebViewContent(model.paiPanReport.report)
    }

    /**
     * value must be non-empty, since its first character is passed to AlmanacUtil.elementColor to
     * pick the cell background color.
     */
    private fun setDeLingText(textView: TextView?, value: String) {
        if (null != textView) {
            textView.text = value
        }
        if (null != textView) {
            textView.setBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    AlmanacUtil.elementColor(value.substring(0, 1))
                )
            )
        }
    }

    /** --- 状态切换 state：0:未生成，1:生成中，2:生成成功查看报告；开关关闭时不支持 --- */
    private fun updateResultState(state: Int = 0) {
        if (!FuncSwitchUtils.isHavePaiPanReportDetail()) {
            requireView().findViewById<View>(R.id.viewResult).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.viewGenerate).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvReportTips).text = "版本暂不支持！"
            requireView().findViewById<TextView>(R.id.tvGenerateReport).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvUseCount).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOpenVip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSingleGenerate).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvUseCountSingle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvContactIM).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvExample).visibility = View.VISIBLE
        } else {
            // In state 0, VIP users get the main button with tvUseCount, while others get the
            // single-generate button, tvUseCountSingle and the open-VIP button.
            when (state) {
                0 -> {
                    // Leaves the generating state of 1, so the button generates again.
                    requireView().findViewById<TextView>(R.id.tvGenerateReport).isSelected = false
                    requireView().findViewById<TextView>(R.id.tvGenerateReport).text = "生成解析"
                    requireView().findViewById<View>(R.id.viewResult).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.viewGenerate).visibility =
                        View.VISIBLE
                    if (UserManager.getInstance().isVip()) {
                        requireView().findViewById<TextView>(R.id.tvReportTips).text =
                            "尊敬的会员用户，当前八字还未生成过解析，请点击下方生成按钮生成一份专属案例解析吧！"
                        requireView().findViewById<TextView>(R.id.tvGenerateReport).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvUseCount).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvOpenVip).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvSingleGenerate).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvUseCountSingle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvContactIM).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvExample).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tvReportTips).text =
                            "您当前为非会员，请开通会员后再试！"
                        requireView().findViewById<TextView>(R.id.tvGenerateReport).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvUseCount).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvOpenVip).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvSingleGenerate).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvUseCountSingle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvContactIM).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tvExample).visibility =
                            View.VISIBLE
                    }
                }

                // The generating state hides every button except tvGenerateReport and relabels it
                // to refresh.
                1 -> {
                    requireView().findViewById<View>(R.id.viewResult).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.viewGenerate).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvGenerateReport).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvUseCount).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvOpenVip).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvSingleGenerate).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvUseCountSingle).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvContactIM).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvExample).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvGenerateReport).text = "刷新解析结果"
                    requireView().findViewById<TextView>(R.id.tvReportTips).text =
                        "您的案例解析正在生成中，生成时间3-5分钟，稍后即可查看"
                    // The selected flag is what makes the next click in handleGenerateClick
                    // refresh instead of opening the type dialog.
                    requireView().findViewById<TextView>(R.id.tvGenerateReport).isSelected = true
                    // The toast shows only while the user can see the page, so background
                    // refreshes stay silent.
                    if (visibleToUser) {
                        Toast.makeText(
                            requireActivity(),
                            "正在生成案例解析中，请稍后进行查看",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // The finished state only swaps the containers and leaves the buttons and the
                // selected flag as they were.
                2 -> {
                    requireView().findViewById<View>(R.id.viewResult).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.viewGenerate).visibility =
                        View.GONE
                }
            }
        }


    }

    /**
     * Reverses the decrement in generateReport; it runs after failed generation and when the
     * server reports status -1.
     */
    private fun restoreUseCount() {
        useCount?.let { it.remainCount += 1 }
        requireView().findViewById<TextView>(R.id.tvUseCount).text =
            "剩余:${useCount?.remainCount}"
        requireView().findViewById<TextView>(R.id.tvUseCountSingle).text =
            "剩余:${useCount?.remainCount}"
    }

    /**
     * An empty report shows a toast and leaves the WebView unchanged.
     */
    private fun setWebViewContent(htmlStr: String) {
        if (TextUtils.isEmpty(htmlStr)) {
            Toast.makeText(requireActivity(), "未获取到详情内容", Toast.LENGTH_SHORT).show()
            return
        }
        // Parsing runs on the IO dispatcher: images lose inline styles and get width 100% and
        // height auto, links lose href, and the result is loaded back on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val element = Jsoup.parse(htmlStr)
            val images = element.getElementsByTag("img")
            images?.forEach { image ->
                if (image.hasAttr("style")) {
                    image.removeAttr("style")
                }
                //重新设置宽度与高度
                image.attr("width", "100%").attr("height", "auto")
            }
            val atags = element.getElementsByTag("a")
            atags?.forEach { atag ->
                if (atag.hasAttr("href")) {
                    atag.removeAttr("href")
                }
            }
            val html = element.html()

            //kotlin协程调用
            withContext(Dispatchers.Main) {
                // Base64 encoding lets loadData take the HTML without escaping characters such as
                // # or %.
                requireView().findViewById<WebView>(R.id.wvInformation).loadData(
                    Base64.encodeToString(html.toByteArray(), Base64.DEFAULT),
                    "text/html; charset=utf-8",
                    "base64"
                )
            }
        }
    }

    /**
     * The animators are kept so the next tab switch can pause any still running before new ones
     * drive the same bars.
     */
    private var goldAnimator: ObjectAnimator? = null
    private var woodAnimator: ObjectAnimator? = null
    private var waterAnimator: ObjectAnimator? = null
    private var fireAnimator: ObjectAnimator? = null
    private var earthAnimator: ObjectAnimator? = null

    /**
     * Bars are scaled by 1000 for smoother animation, e.g. energy 35 becomes progress 35000 out of
     * a max of 100000.
     */
    private val progressUnit = 1000
    private val animDuration = 800L

    /**
     * Animates the five bars to the values of tab 0 (energy percent), 1 (element count) or 2
     * (hidden-stem count), starting each bar from where it stood before the switch.
     */
    private fun animateWuXingBars(tabIndex: Int) {
        if (reportDetail == null) {
            return
        }
        //暂停正在运行的动画
        if (goldAnimator != null && goldAnimator!!.isRunning) {
            goldAnimator?.pause()
        }
        if (woodAnimator != null && woodAnimator!!.isRunning) {
            woodAnimator?.pause()
        }
        if (waterAnimator != null && waterAnimator!!.isRunning) {
            waterAnimator?.pause()
        }
        if (fireAnimator != null && fireAnimator!!.isRunning) {
            fireAnimator?.pause()
        }
        if (earthAnimator != null && earthAnimator!!.isRunning) {
            earthAnimator?.pause()
        }
        val goldBar = requireView().findViewById<ProgressBar>(R.id.progressBarGold)
        val woodBar = requireView().findViewById<ProgressBar>(R.id.progressBarWood)
        val waterBar = requireView().findViewById<ProgressBar>(R.id.progressBarWater)
        val fireBar = requireView().findViewById<ProgressBar>(R.id.progressBarFire)
        val earthBar = requireView().findViewById<ProgressBar>(R.id.progressBarEarth)

        // Reads each bar's fill ratio before its max is changed, e.g. progress 4000 of max 8000
        // gives 0.5; -1 marks a bar whose max is 0.
        fun getCurrentRatio(bar: ProgressBar): Float {
            return if (bar.max > 0) bar.progress.toFloat() / bar.max else -1f
        }

        val goldRatio = getCurrentRatio(goldBar)
        val woodRatio = getCurrentRatio(woodBar)
        val waterRatio = getCurrentRatio(waterBar)
        val fireRatio = getCurrentRatio(fireBar)
        val earthRatio = getCurrentRatio(earthBar)

        // Despite the names these hold the raw value of the chosen tab, later multiplied by
        // progressUnit; an unknown tab index leaves them 0.
        var jinPercent = 0
        var muPercent = 0
        var shuiPercent = 0
        var huoPercent = 0
        var tuPercent = 0

        when (tabIndex) {
            0 -> {
                //百分比
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.jingEnergy}% ${reportDetail!!.baZiOpinion.jingName}"
                }
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.muEnergy}% ${reportDetail!!.baZiOpinion.muName}"
                }
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.shuiEnergy}% ${reportDetail!!.baZiOpinion.shuiName}"
                }
                requireView().findViewById<TextView>(R.id.tvFireValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.huoEnergy}% ${reportDetail!!.baZiOpinion.huoName}"
                }
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.tuEnergy}% ${reportDetail!!.baZiOpinion.tuName}"
                }
                // Energy values are percentages, so the bar is full at 100.
                goldBar.max = 100 * progressUnit
                woodBar.max = 100 * progressUnit
                waterBar.max = 100 * progressUnit
                fireBar.max = 100 * progressUnit
                earthBar.max = 100 * progressUnit
                jinPercent = reportDetail!!.baZiOpinion.jingEnergy
                muPercent = reportDetail!!.baZiOpinion.muEnergy
                shuiPercent = reportDetail!!.baZiOpinion.shuiEnergy
                huoPercent = reportDetail!!.baZiOpinion.huoEnergy
                tuPercent = reportDetail!!.baZiOpinion.tuEnergy
            }

            1 -> {
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.jingCount}个 ${reportDetail!!.baZiOpinion.jingName}"
                }
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.muCount}个 ${reportDetail!!.baZiOpinion.muName}"
                }
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.shuiCount}个 ${reportDetail!!.baZiOpinion.shuiName}"
                }
                requireView().findViewById<TextView>(R.id.tvFireValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.huoCount}个 ${reportDetail!!.baZiOpinion.huoName}"
                }
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.tuCount}个 ${reportDetail!!.baZiOpinion.tuName}"
                }
                // In the count tab each bar is full at a count of 8.
                goldBar.max = 8 * progressUnit
                woodBar.max = 8 * progressUnit
                waterBar.max = 8 * progressUnit
                fireBar.max = 8 * progressUnit
                earthBar.max = 8 * progressUnit
                jinPercent = reportDetail!!.baZiOpinion.jingCount
                muPercent = reportDetail!!.baZiOpinion.muCount
                shuiPercent = reportDetail!!.baZiOpinion.shuiCount
                huoPercent = reportDetail!!.baZiOpinion.huoCount
                tuPercent = reportDetail!!.baZiOpinion.tuCount
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.jingCangGanCount}个 ${reportDetail!!.baZiOpinion.jingName}"
                }
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.muCangGanCount}个 ${reportDetail!!.baZiOpinion.muName}"
                }
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.shuiCangGanCount}个 ${reportDetail!!.baZiOpinion.shuiName}"
                }
                requireView().findViewById<TextView>(R.id.tvFireValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.huoCangGanCount}个 ${reportDetail!!.baZiOpinion.huoName}"
                }
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.let { tv ->
                    tv.text = "${reportDetail!!.baZiOpinion.tuCangGanCount}个 ${reportDetail!!.baZiOpinion.tuName}"
                }
                // The max comes from the server's cangGanTotal; if anything here throws, the
                // values stay 0 and the bars animate to empty.
                try {
                    val totalMax = reportDetail!!.baZiOpinion.cangGanTotal //网络返回总量
                    goldBar.max = totalMax * progressUnit
                    woodBar.max = totalMax * progressUnit
                    waterBar.max = totalMax * progressUnit
                    fireBar.max = totalMax * progressUnit
                    earthBar.max = totalMax * progressUnit
                    jinPercent = reportDetail!!.baZiOpinion.jingCangGanCount
                    muPercent = reportDetail!!.baZiOpinion.muCangGanCount
                    shuiPercent = reportDetail!!.baZiOpinion.shuiCangGanCount
                    huoPercent = reportDetail!!.baZiOpinion.huoCangGanCount
                    tuPercent = reportDetail!!.baZiOpinion.tuCangGanCount
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 从切换前的进度比例动画到新值
        fun animateBar(bar: ProgressBar, ratio: Float, percent: Int): ObjectAnimator {
            val from = if (ratio < 0) bar.max else (ratio * bar.max).toInt()
            val to = percent * progressUnit
            val newAnimator = ObjectAnimator.ofInt(bar, "progress", from, to)
            newAnimator.duration = animDuration
            newAnimator.start()
            return newAnimator
        }

        // The returned animators are stored so the next call can pause them.
        goldAnimator = animateBar(goldBar, goldRatio, jinPercent)
        woodAnimator = animateBar(woodBar, woodRatio, muPercent)
        waterAnimator = animateBar(waterBar, waterRatio, shuiPercent)
        fireAnimator = animateBar(fireBar, fireRatio, huoPercent)
        earthAnimator = animateBar(earthBar, earthRatio, tuPercent)

    }

    /**
     * Tab order matches tabIndex 0, 1 and 2 in animateWuXingBars; reselecting a tab does nothing,
     * and each call replaces the tab data and the listener.
     */
    private fun setupWuXingTabs() {
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayoutWuXing)
            .setTabData(arrayOf("五行能量", "五行个数", "藏干数"))
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayoutWuXing)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    onWuXingTabSelected(position)
                }

                override fun onTabReselect(position: Int) {

                }

            })
    }

    //显示加载弹框
    private fun showLoadingDialog(): ReportLoadingDialog {
        // Returned to generateReport, whose callbacks dismiss it.
        val progressDialog = ReportLoadingDialog(mContext)
        progressDialog.show()
        return progressDialog
    }

    /**
     * Shown after a report finishes, either at once or on the next visible hint.
     */
    private fun showSystemTips() {
        SystemTipsDialog(getHostContext()).show()
    }


    /**
     * 收到 10002 事件时刷新使用次数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            10002 -> {
                fetchUseCount()
            }
        }
    }

    /** 用户事件后刷新使用次数 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // Any user event refetches the count, and on success the detail too, so login or VIP
        // changes redraw the state.
        fetchUseCount()
    }

}
