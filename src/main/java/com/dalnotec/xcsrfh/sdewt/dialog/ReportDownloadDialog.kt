/*
 * Shows a bottom popup where the user picks a chain of time periods for a stored chart case: a
 * DaYun, then a year, month, day and hour, each level loaded from the server after the level above
 * is chosen. Each tap clears the lower selections, trims the ordered `result` list to the kept
 * levels, appends the new entry and refreshes the summary text views. Before every request,
 * `resetSiZhuParams` rebuilds the dash-joined stem and branch strings from the case plus every
 * currently checked adapter item, and `setSuiYunData` recomputes the summary strings. A switch
 * chooses whether the year row is driven by a locally built, DaYun-grouped year list or by the
 * flat year list the server returns. On confirm, the dialog closes and passes a copy of the
 * selections, the case and an encrypted JSON summary to the caller's callback.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.nlf.calendar.Lunar
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.adapter.DaYunAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuNianAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuNianAdapter2
import com.dalnotec.xcsrfh.sdewt.adapter.LiuRiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuShiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LiuYueAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.crypto.Encryptor
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataModel
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataResp
import com.dalnotec.xcsrfh.sdewt.entity.DaYunYearMapModel
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianChildModel
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianModel
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.data.BaZiDataUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

/**
 * `daYunYearMap` feeds both the DaYun row and the grouped year list, in the same order, so a group
 * index is also a DaYun index. `naYinYear` and the case's `sex` go into every request.
 * `onCallback` runs only from the confirm button, after the dialog has been dismissed.
 */
class ReportDownloadDialog(
    val mContext: BaseActivity,
    val naYinYear: String,
    val daYunYearMap: ArrayList<DaYunYearMapModel>,
    val composingStickCaseModel: ComposingStickCaseModel,
    val onCallback: (ArrayList<BaZiListOnSiZhuModel>, ComposingStickCaseModel, String) -> Unit
) : BottomPopupView(mContext) {

    /**
     * All six adapters are `lateinit` and are assigned in `onCreate` before any click listener can
     * run, so listeners may reference adapters that are initialised after their own.
     */
    private lateinit var mAdapterDaYun: DaYunAdapter
    /**
     * Holds one `LiuNianModel` per DaYun, built locally by `loadLiuNian2Data`; its children carry
     * a `select` flag rather than an adapter check position.
     */
    private lateinit var mAdapterLiuNian2: LiuNianAdapter
    /**
     * Holds the flat year list from the year request; its `baseCheckPosition` is what
     * `resetSiZhuParams` and `setView` read for the year level.
     */
    private lateinit var mAdapterLiuNian1: LiuNianAdapter2
    private lateinit var mAdapterLiuYue: LiuYueAdapter
    private lateinit var mAdapterLiuRi: LiuRiAdapter
    private lateinit var mAdapterLiuShi: LiuShiAdapter
    /**
     * The month response before its last entry is removed; `getDaYunLiuDayDate` needs that extra
     * entry as the end of the last shown month.
     */
    private var listLiuYueAll: List<DaYunDataModel>? = null

    /**
     * The three `yuanJu` strings depend only on the case and are set once at the end of
     * `onCreate`; an empty formatted result becomes "无".
     */
    var yuanJuTianGan: String = "" //原局-天干
    var yuanJuDiZhi: String = "" //原局-地支
    var yuanJuZhengZhu: String = "" //原局-正珠
    /**
     * Ordered selections with one entry per level: index 0 DaYun, 1 year, 2 month, 3 day, 4 hour.
     * `setView` maps each index to a row of text views by position, so the order must match the
     * levels.
     */
    var result = ArrayList<BaZiListOnSiZhuModel>()

    /**
     * Rebuilt by `resetSiZhuParams` before every request and read both by the request parameters
     * and by `setSuiYunData`.
     */
    private var siZhuTianGanArr = ""
    private var siZhuDiZhiArr = ""

    /**
     * Index of the chosen year within the current DaYun's years, or -1 for none. The flat list
     * sets it as the tapped position, the grouped list as position - 1, and a DaYun tap resets it
     * to -1.
     */
    private var mLiuNianChildPosition = -1

    /**
     * Recomputed by `setSuiYunData` from `result` and the `siZhu` strings; "无" when there is
     * nothing to show.
     */
    var suiYunTianGan: String = ""
    var suiYunDiZhi: String = ""
    var suiYunZhengZhu: String = ""
    /**
     * XPopup inflates the layout from `getImplLayoutId` before `onCreate`, so the `findViewById`
     * calls here find the popup's views.
     */
    override fun onCreate() {
        super.onCreate()
        val icon_close = findViewById<QMUIAlphaImageButton>(R.id.icon_close)
        icon_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 当前系统时间
                val currentClickTime = System.currentTimeMillis()
                // 与上次点击时间对比

                if (currentClickTime - ClickUtils.getLastClickTime(icon_close) > 400L || icon_close is Checkable) {
                    // 大于400ms允许点击
                    ClickUtils.setLastClickTime(icon_close, currentClickTime)
                    this@ReportDownloadDialog.dismiss()
                }

            }
        })
        val btn_confirm = findViewById<QMUIAlphaTextView>(R.id.btn_confirm)
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 当前系统时间
                val currentClickTime = System.currentTimeMillis()
                // 与上次点击时间对比

                if (currentClickTime - ClickUtils.getLastClickTime(btn_confirm) > 400L || btn_confirm is Checkable) {
                    // 大于400ms允许点击
                    ClickUtils.setLastClickTime(btn_confirm, currentClickTime)
                    // `result` is empty until a DaYun has been tapped, so confirm needs at least
                    // that one level.
                    if (result.isEmpty()) {
                        Toast.makeText(
                            mContext,
                            "请先选择大运、流年、流月、流日、流时",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // These six strings are serialised to JSON with Gson and encrypted with
                        // `Encryptor`; the encrypted string becomes the callback's third argument.
                        val paramsTemp = HashMap<String, String>()
                        paramsTemp["yuanJuTianGan"] = yuanJuTianGan
                        paramsTemp["yuanJuDiZhi"] = yuanJuDiZhi
                        paramsTemp["yuanJuZhengZhu"] = yuanJuZhengZhu
                        paramsTemp["suiYunTianGan"] = suiYunTianGan
                        paramsTemp["suiYunDiZhi"] = suiYunDiZhi
                        paramsTemp["suiYunZhengZhu"] = suiYunZhengZhu
                        this@ReportDownloadDialog.dismiss()
                        // A separate list is passed, so a later `clear()` or reassignment of
                        // `result` does not change what the caller received.
                        val resultTemp = arrayListOf<BaZiListOnSiZhuModel>()
                        resultTemp.addAll(result.toList())
                        onCallback.invoke(
                            resultTemp,
                            composingStickCaseModel,
                            Encryptor.encrypt(
                                GsonUtil.toJson(paramsTemp),
                                "YOUR_ENCRYPTION_KEY"
                            )
                        )
                    }

                }
            }
        })
        // Adapters must all exist before the summary fields are computed. `initLiuNianAdapter`
        // runs after `initLiuNianAdapter2` and attaches to the same `rvLiuNian`, so after this
        // sequence that view shows the flat year adapter.
        initDaYunAdapter()
        initLiuNianAdapter2()
        initLiuNianAdapter()
        initLiuYueAdapter()
        initLiuRiAdapter()
        initLiuShiAdapter()
        // `getSizhuTianGan` and `getSizhuDiZhi` join the pillars in year-month-day-hour order with
        // "-", which is the input these formatters receive.
        yuanJuTianGan = BaZiDataUtils.formatTianGan(getSizhuTianGan()).ifEmpty { "无" }
        yuanJuDiZhi = BaZiDataUtils.formatDiZhi(getSizhuDiZhi()).ifEmpty { "无" }
        yuanJuZhengZhu = getZhengZhu()
    }


    /**
     * XPopup inflates this layout as the popup's content.
     */
    override fun getImplLayoutId(): Int {
        return com.loepalzo.dieji.R.layout.dialog_report_download
    }

    /**
     * Year-first order, unlike `resetSiZhuParams`, which starts from the hour and ends each part
     * with "-".
     */
    private fun getSizhuTianGan(): String {
        return "${composingStickCaseModel.tianGanYear}-${composingStickCaseModel.tianGanMonth}-${composingStickCaseModel.tianGanDay}-${composingStickCaseModel.tianGanHour}"
    }

    private fun getSizhuDiZhi(): String {
        return "${composingStickCaseModel.diZhiYear}-${composingStickCaseModel.diZhiMonth}-${composingStickCaseModel.diZhiDay}-${composingStickCaseModel.diZhiHour}"
    }

    /**
     * For each pillar, the stem and branch go to `getRelation`; only pillars with a non-empty
     * relation are appended, as stem, branch and relation with no separator, followed by a comma.
     * Example: if only the day pillar has stem A, branch B and relation R, the result is "ABR".
     */
    private fun getZhengZhu(): String {
        val stringBuilder: SpanUtils = SpanUtils()

        val elements1 =
            SiZhuLiuTongRelationsUtils.getRelation(
                composingStickCaseModel.tianGanYear,
                composingStickCaseModel.diZhiYear
            )
        if (elements1.isNotEmpty()) {
            stringBuilder.append(composingStickCaseModel.tianGanYear)
            stringBuilder.append(composingStickCaseModel.diZhiYear)
            stringBuilder.append(elements1)
            stringBuilder.append(",")
        }

        val elements2 =
            SiZhuLiuTongRelationsUtils.getRelation(
                composingStickCaseModel.tianGanMonth,
                composingStickCaseModel.diZhiMonth
            )
        if (elements2.isNotEmpty()) {
            stringBuilder.append(composingStickCaseModel.tianGanMonth)
            stringBuilder.append(composingStickCaseModel.diZhiMonth)
            stringBuilder.append(elements2)
            stringBuilder.append(",")
        }

        val elements3 =
            SiZhuLiuTongRelationsUtils.getRelation(
                composingStickCaseModel.tianGanDay,
                composingStickCaseModel.diZhiDay
            )
        if (elements3.isNotEmpty()) {
            stringBuilder.append(composingStickCaseModel.tianGanDay)
            stringBuilder.append(composingStickCaseModel.diZhiDay)
            stringBuilder.append(elements3)
            stringBuilder.append(",")
        }

        val elements4 =
            SiZhuLiuTongRelationsUtils.getRelation(
                composingStickCaseModel.tianGanHour,
                composingStickCaseModel.diZhiHour
            )
        if (elements4.isNotEmpty()) {
            stringBuilder.append(composingStickCaseModel.tianGanHour)
            stringBuilder.append(composingStickCaseModel.diZhiHour)
            stringBuilder.append(elements4)
            stringBuilder.append(",")
        }

        // The trailing comma is removed, so two matching pillars give "ABR,CDS" and none give "无".
        return stringBuilder.create().removeSuffix(",").ifEmpty { "无" }.toString()
    }


    /**
     * Sets up the horizontal DaYun row; a tap that changes the check starts the whole chain below
     * it again.
     */
    private fun initDaYunAdapter() {
        mAdapterDaYun = DaYunAdapter()
        findViewById<RecyclerView>(R.id.rvDaYun).apply {
            layoutManager = LinearLayoutManager(this@ReportDownloadDialog.context, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterDaYun
        }

        mAdapterDaYun.setOnItemClickListener { _, _, position ->
            val isUpdate = mAdapterDaYun.updateCheckPosition(position)
            // `updateCheckPosition` returns whether the check was changed, and the block runs only
            // on a change, so tapping the already checked DaYun does nothing.
            if (isUpdate) {
                mLiuNianChildPosition = -1
                // The lower levels' checks go too, so the request below carries this DaYun alone.
                mAdapterLiuNian1.updateCheckPosition(-1)
                mAdapterLiuYue.updateCheckPosition(-1)
                mAdapterLiuRi.updateCheckPosition(-1)
                mAdapterLiuShi.updateCheckPosition(-1)
                val currentItem = mAdapterDaYun.getItem(position)
                // A DaYun tap always restarts `result` with this single entry, so the year, month,
                // day and hour entries are dropped together.
                result.clear()
                result.add(currentItem.yunPaiPanData)
                setView()
                //加载对应下方的流年、流月、流日、流时数据
                getDaYunLiuNianDate(position)
            }
        }
        // Nothing is checked at first, so `resetSiZhuParams` adds no DaYun part until the user
        // taps one.
        mAdapterDaYun.updateCheckPosition(-1)
        mAdapterDaYun.setNewInstance(daYunYearMap)
    }

    /**
     * Sets up the grouped year list and its child-tap handler; a child tap picks both the DaYun
     * and the year in one step.
     */
    private fun initLiuNianAdapter2() {
        mAdapterLiuNian2 = LiuNianAdapter()
        findViewById<RecyclerView>(R.id.rvLiuNian).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterLiuNian2
        }
        // The grouped years come from daYunYearMap alone, so they are ready before any pick.
        loadLiuNian2Data()

        mAdapterLiuNian2.setItemChildClickListener(object :
            LiuNianAdapter.ItemChildClickListener {
            override fun onItemChildClick(pPosition: Int, position: Int, pItem: LiuNianModel) {
                // Entries with an empty `yearValue` cannot be chosen, and the tap leaves all state
                // unchanged.
                if (pItem.listYear[position].yearValue.isEmpty()) {
                    return
                }
                // `listYear` starts with one boundary entry, so child position 1 is the DaYun's
                // first year and gives `mLiuNianChildPosition` 0.
                mLiuNianChildPosition = position - 1
                updateLiuNian2CheckPosition(pItem, position)//流年
                // `pPosition` indexes both lists because both come from `daYunYearMap` in order.
                // The DaYun listener is not run, so `result` is not reset here. The year request
                // that follows gets `cacheFirstClick` false: with the switch on, it chains the
                // month request, which then reuses the loading dialog already shown.
                mAdapterDaYun.updateCheckPosition(pPosition)
                //加载对应下方的流月、流日、流时数据
                getDaYunLiuNianDate(pPosition, false)
            }
        })
    }

    /**
     * Sets up the flat year row, filled from the year request's response.
     */
    private fun initLiuNianAdapter() {
        mAdapterLiuNian1 = LiuNianAdapter2()
        findViewById<RecyclerView>(R.id.rvLiuNian).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterLiuNian1
        }

        mAdapterLiuNian1.setOnItemClickListener { _, _, position ->
            val isUpdate = mAdapterLiuNian1.updateCheckPosition(position)
            if (isUpdate) {
                // In the flat list the position is the year index itself, with no boundary offset.
                mLiuNianChildPosition = position
                mAdapterLiuYue.updateCheckPosition(-1)
                mAdapterLiuRi.updateCheckPosition(-1)
                mAdapterLiuShi.updateCheckPosition(-1)
                val currentItem = mAdapterLiuNian1.getItem(position)
                // Keeps only the DaYun entry, so the new year becomes index 1.
                resetResultData(1)
                result.add(currentItem.baZiShenShaVo)
                // With the default `cacheFirstClick`, the month request shows its own loading
                // dialog.
                setView()
                //加载对应下方的流月、流日、流时数据
                getDaYunLiuYueDate(position)
            }
        }
    }

    /**
     * Month row: a changed check clears the day and hour checks, keeps DaYun and year in `result`,
     * and requests the days.
     */
    private fun initLiuYueAdapter() {
        mAdapterLiuYue = LiuYueAdapter()
        findViewById<RecyclerView>(R.id.rvLiuYue).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterLiuYue
        }

        mAdapterLiuYue.setOnItemClickListener { _, _, position ->
            val isUpdate = mAdapterLiuYue.updateCheckPosition(position)
            if (isUpdate) {
                mAdapterLiuRi.updateCheckPosition(-1)
                mAdapterLiuShi.updateCheckPosition(-1)
                val currentItem = mAdapterLiuYue.getItem(position)
                // Keeps DaYun and year, so the month becomes index 2.
                resetResultData(2)
                result.add(currentItem.baZiShenShaVo)
                setView()
                // The position indexes `listLiuYueAll`, whose entries match the shown months one
                // for one except for its extra last entry.
                getDaYunLiuDayDate(position)
            }
        }
    }


    /**
     * Day row: a changed check clears the hour check, keeps three levels and requests the hours.
     */
    private fun initLiuRiAdapter() {
        mAdapterLiuRi = LiuRiAdapter()
        findViewById<RecyclerView>(R.id.rvLiuRi).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterLiuRi
        }

        mAdapterLiuRi.setOnItemClickListener { _, _, position ->
            val isUpdate = mAdapterLiuRi.updateCheckPosition(position)
            if (isUpdate) {
                mAdapterLiuShi.updateCheckPosition(-1)
                val currentItem = mAdapterLiuRi.getItem(position)
                // Keeps DaYun, year and month, so the day becomes index 3.
                resetResultData(3)
                result.add(currentItem.baZiShenShaVo)
                setView()
                getDaYunLiuHourDate(position)
            }
        }
    }

    /**
     * Hour row: the last level, so a tap only records the choice and refreshes the summaries.
     */
    private fun initLiuShiAdapter() {
        mAdapterLiuShi = LiuShiAdapter()
        findViewById<RecyclerView>(R.id.rvLiuShi).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterLiuShi
        }

        mAdapterLiuShi.setOnItemClickListener { _, _, position ->
            val isUpdate = mAdapterLiuShi.updateCheckPosition(position)
            if (isUpdate) {
                val currentItem = mAdapterLiuShi.getItem(position)
                // Keeps four levels, so the hour becomes index 4.
                resetResultData(4)
                result.add(currentItem.baZiShenShaVo)
                setView()
                // No request follows an hour tap, so the summary strings are recomputed here
                // instead of by `resetSiZhuParams`.
                setSuiYunData()
            }
        }
    }

    /**
     * Builds one group per DaYun from `daYunYearMap` alone. Example: `daYunYear` Y with
     * `liuNianCount` 7 gives slots Y to Y+9; Y to Y+6 get a stem-branch pair and Y+7 to Y+9 get an
     * empty one. `yearEnd` is Y+6, and a boundary entry is added at each end, so `listYear` has 12
     * entries.
     */
    private fun loadLiuNian2Data() {
        val list = arrayListOf<LiuNianModel>()
        daYunYearMap.forEach {
            // `toInt()` throws NumberFormatException if `daYunYear` is not a plain integer.
            val daYunYear = it.daYunYear.toInt()
            val liuNianModel = LiuNianModel()
            val listYear = arrayListOf<LiuNianChildModel>()
            val size = it.liuNianCount
            // Always ten slots, whatever `liuNianCount` is; a count above 10 still fills only ten,
            // while `yearEnd` uses the full count.
            for (index in 0 until 10) {
                val liuNianYear = daYunYear + index

                // `Lunar.fromYmd` takes a lunar year, month and day; `yearInGanZhiByLiChun` gives
                // that year's stem-branch pair with the year starting at LiChun.
                val lunar = Lunar.fromYmd(liuNianYear, 12, 1)
                if (index < size) {
                    listYear.add(
                        LiuNianChildModel(
                            lunar.yearInGanZhiByLiChun,
                            liuNianYear.toString()
                        )
                    )
                } else {
                    listYear.add(LiuNianChildModel("", liuNianYear.toString()))
                }
            }
            liuNianModel.listYear = listYear
            liuNianModel.yearStart = it.daYunYear
            liuNianModel.yearEnd = (daYunYear + size - 1).toString()
            // The leading entry is what makes child positions one higher than year indexes
            // throughout this class.
            liuNianModel.listYear.add(0, LiuNianChildModel(it.daYunYear, ""))
            liuNianModel.listYear.add(LiuNianChildModel(liuNianModel.yearEnd, ""))
            list.add(liuNianModel)
        }
        mAdapterLiuNian2.setList(list)
    }

    /**
     * Requests the years for the DaYun at `position`. `cacheFirstClick` is passed on to the month
     * request when one is chained. The response also empties and hides the month, day and hour
     * rows.
     */
    private fun getDaYunLiuNianDate(position: Int, cacheFirstClick: Boolean = true) {

        mContext.showLoading("正在加载")
        // Rebuilds the stem and branch strings from the checks as they stand now, which is why
        // callers clear lower checks before calling.
        resetSiZhuParams()
        val daYunItem = mAdapterDaYun.getItem(position)
        val request = RxHttp.postForm("api/baZi/getDaYunLiuNianOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("year", daYunItem.daYunYear)
        request.add("siZhuTianGanArr", siZhuTianGanArr)
        request.add("diZhiArr", siZhuDiZhiArr)

        request.add("naYinYear", naYinYear)

        request.add("sex", composingStickCaseModel.sex)

        // 小运需要带上下一个大运的年份和排盘年份
        if (daYunItem.isXiaoYun == 1) {
            // Only a XiaoYun with a following item sends `nextDaYunYear` and `caseYear`; for the
            // last item neither is sent.
            val nextPosition = position + 1
            if (nextPosition < mAdapterDaYun.data.size) {
                request.add("nextDaYunYear", mAdapterDaYun.getItem(nextPosition).daYunYear)
                request.add("caseYear", composingStickCaseModel.year)
            }
        }
        // RxLife binds the subscription to the close button's view lifetime.
        request.asClass<DaYunDataResp>(DaYunDataResp::class.java)
            .to(RxLife.to(findViewById<QMUIAlphaImageButton>(R.id.icon_close)))
            .subscribe(Consumer<DaYunDataResp> {
                // Any code other than 200 shows the server's message and closes the loading dialog
                // without touching the rows.
                if (it.code == 200) {
                    // Switch on: the year chosen in the grouped list drives what follows. Switch
                    // off: the flat list is reloaded with nothing checked.
                    val isCheck = findViewById<SwitchCompat>(R.id.switchDaYun).isChecked
                    if (isCheck) {
                        // -1 always passes. Example: 8 years returned and child index 9 chosen
                        // means 9 is not below 8, so the toast is shown instead.
                        if (mLiuNianChildPosition < it.obj.size) {
                            if (mLiuNianChildPosition < 0) {
                                //未选中流年时不会继续请求流月，这里直接关闭加载框
                                mContext.hideLoading()
                            }
                            // When a year is chosen, this chains the month request, and that
                            // request's response closes the loading dialog.
                            setLiuNianData2(it.obj, cacheFirstClick, daYunItem.isXiaoYun == 1)
                            mAdapterLiuNian1.setList(it.obj)
                            // The flat list gets the same index checked, so the year level in
                            // `resetSiZhuParams` and `setView` matches the grouped choice.
                            mAdapterLiuNian1.updateCheckPosition(mLiuNianChildPosition)
                        } else {
                            mContext.hideLoading()
                            Toast.makeText(
                                mContext,
                                "暂无当前流年数据.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // `setLiuNianData` clears the flat check before loading the new list.
                        setLiuNianData(it.obj)
                        mContext.hideLoading()
                        //重新加载流年数据后需要更新选中的position
                        if (mAdapterLiuNian2.data.isNotEmpty()) {
                            // Re-marks the grouped child, converting the year index back to a
                            // child position by adding 1; with -1 this gives 0, which marks
                            // nothing.
                            updateLiuNian2CheckPosition(
                                mAdapterLiuNian2.data[mAdapterDaYun.baseCheckPosition],
                                mLiuNianChildPosition + 1
                            )
                        }
                    }
                    // Lower rows are hidden here; the month row is filled again only when a month
                    // response arrives.
                    setLiuYueData(null)
                    setLiuRiData(null)
                    setLiuShiData(null)
                } else {
                    Toast.makeText(
                        mContext,
                        it.msg,
                        Toast.LENGTH_SHORT
                    ).show()

                    mContext.hideLoading()
                }
            })
    }

    /**
     * Requests the months for the year at `position`; `cacheFirstClick` false means a loading
     * dialog is already showing from the year request.
     */
    private fun getDaYunLiuYueDate(position: Int, cacheFirstClick: Boolean = true) {
        if (cacheFirstClick) {
            mContext.showLoading("正在加载")
        }
        resetSiZhuParams()
        // The grouped list needs + 1 for the leading boundary entry; the flat list is indexed
        // directly.
        val year = if (findViewById<SwitchCompat>(R.id.switchDaYun).isChecked) {
            mAdapterLiuNian2.data[mAdapterDaYun.baseCheckPosition].listYear[position + 1].year
        } else {
            mAdapterLiuNian1.getItem(position).year
        }
        val request = RxHttp.postForm("api/baZi/getDaYunLiuMonthOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("year", year)
        request.add("siZhuTianGanArr", siZhuTianGanArr)
        request.add("diZhiArr", siZhuDiZhiArr)
        request.add("naYinYear", naYinYear)
        request.add("sex", composingStickCaseModel.sex)
        request.asClass<DaYunDataResp>(DaYunDataResp::class.java)
            .to(RxLife.to(findViewById<QMUIAlphaImageButton>(R.id.icon_close)))
            .subscribe(Consumer<DaYunDataResp> {
                // Closes the loading dialog on both outcomes, including the one opened by the year
                // request in the chained case.
                mContext.hideLoading()
                if (it.code == 200) {
                    //流日的数据需要月份保存到内存
                    listLiuYueAll = it.obj.toMutableList()
                    //最后一条只用于计算流日的结束时间，展示时删除
                    if (it.obj.isNotEmpty()) {
                        // `toMutableList()` made a separate list, so removing the last entry for
                        // display leaves it in `listLiuYueAll`.
                        it.obj.removeAt(it.obj.size - 1)
                    }
                    // `isClick` true makes an empty month list show a toast.
                    setLiuYueData(it.obj, true)
                    setLiuRiData(null)
                    setLiuShiData(null)
                } else {
                    Toast.makeText(
                        mContext,
                        it.msg,
                        Toast.LENGTH_SHORT
                    ).show()

                }
            })
    }

    /**
     * Sends the chosen month's date and the next entry's date to bound the day request; the two
     * guards skip the request when that next entry is missing.
     */
    private fun getDaYunLiuDayDate(position: Int) {
        if (listLiuYueAll.isNullOrEmpty()) {
            Toast.makeText(
                mContext,
                "暂无对应流日数据(01)",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // With N shown months and N+1 stored, the last shown index is N-1, and N-1+1 is still
        // below N+1, so this guard passes for any shown month.
        if ((position + 1) >= (listLiuYueAll?.size ?: 0)) {
            Toast.makeText(
                mContext,
                "暂无对应流日数据(02)",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        mContext.showLoading("正在加载")
        resetSiZhuParams()
        // `!!` holds because the null-or-empty case has already returned.
        val currentItem = listLiuYueAll!![position]
        val nextItem = listLiuYueAll!![position + 1]
        val request = RxHttp.postForm("api/baZi/getDaYunLiuDayOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("year", currentItem.year)
        request.add("month", currentItem.month)
        request.add("day", currentItem.day)

        // These three fields are the upper bound for the days, taken from the entry after the
        // chosen month.
        request.add("nextTimeYear", nextItem.year)
        request.add("nextTimeMonth", nextItem.month)
        request.add("nextTimehDay", nextItem.day)

        request.add("siZhuTianGanArr", siZhuTianGanArr)
        request.add("diZhiArr", siZhuDiZhiArr)

        request.add("naYinYear", naYinYear)

        request.add("sex", composingStickCaseModel.sex)
        request.asClass<DaYunDataResp>(DaYunDataResp::class.java)
            .to(RxLife.to(findViewById<QMUIAlphaImageButton>(R.id.icon_close)))
            .subscribe(Consumer<DaYunDataResp> {
                mContext.hideLoading()
                if (it.code == 200) {
                    setLiuRiData(it.obj, true)
                    setLiuShiData(null)
                } else {
                    Toast.makeText(
                        mContext,
                        it.msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    /**
     * Requests the hours for the tapped day, using that item's own year, month and day.
     */
    private fun getDaYunLiuHourDate(position: Int) {
        mContext.showLoading("正在加载")
        resetSiZhuParams()
        // `getItem` reads the adapter's current list, so the position must come from the latest
        // day response.
        val currentItem = mAdapterLiuRi.getItem(position)
        val request = RxHttp.postForm("api/baZi/getDaYunLiuHourOnNew")
        request.add("appid", "YOUR_APP_ID")
        request.add("year", currentItem.year)
        request.add("month", currentItem.month)
        request.add("day", currentItem.day)
        request.add("siZhuTianGanArr", siZhuTianGanArr)
        request.add("diZhiArr", siZhuDiZhiArr)

        request.add("naYinYear", naYinYear)

        request.add("sex", composingStickCaseModel.sex)
        request.asClass<DaYunDataResp>(DaYunDataResp::class.java)
            .to(RxLife.to(findViewById<QMUIAlphaImageButton>(R.id.icon_close)))
            .subscribe(Consumer<DaYunDataResp> {
                mContext.hideLoading()
                if (it.code == 200) {
                    // Fills the hour row with nothing checked; an empty result shows a toast
                    // because `isClick` is true.
                    setLiuShiData(it.obj, true)
                } else {
                    Toast.makeText(
                        mContext,
                        it.msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    /**
     * Fills the flat year row and checks nothing; only here is an empty list reported with a
     * toast, since the grouped path reports its own case.
     */
    private fun setLiuNianData(dataList: List<DaYunDataModel>?) {
        val isEmpty = dataList.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.viewLiuNian).isVisible = !isEmpty
        findViewById<RecyclerView>(R.id.rvLiuNian).scrollToPosition(0)

        mAdapterLiuNian1.updateCheckPosition(-1)
        mAdapterLiuNian1.setList(dataList)

        if (isEmpty) {
            Toast.makeText(
                mContext,
                "暂无当前流年数据",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * With no year chosen, clears every grouped mark; otherwise starts the month request for the
     * chosen year. `dataList` only decides whether the year row is visible.
     */
    private fun setLiuNianData2(
        dataList: List<DaYunDataModel>?,
        cacheFirstClick: Boolean = true,
        isXiaoYun: Boolean = false
    ) {
        val isEmpty = dataList.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.viewLiuNian).isVisible = !isEmpty

        // `data[0]` only satisfies the parameter, because a non-positive position marks nothing;
        // it needs at least one group, which exists whenever a DaYun was tapped, since both lists
        // come from `daYunYearMap`.
        if (mLiuNianChildPosition < 0) {
            //未选中流年时清除流年的选中状态
            updateLiuNian2CheckPosition(
                mAdapterLiuNian2.data[0],
                mLiuNianChildPosition
            )
        } else {
            getDaYunLiuYueDate(mLiuNianChildPosition, cacheFirstClick)
        }
    }

    /**
     * 流月数据
     */
    private fun setLiuYueData(dataList: List<DaYunDataModel>?, isClick: Boolean = false) {
        // Passing null hides the row without a toast; callers pass true as `isClick` only for a
        // real response, so only empty responses warn.
        val isEmpty = dataList.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.viewLiuYue).isVisible = !isEmpty

        findViewById<RecyclerView>(R.id.rvLiuYue).scrollToPosition(0)

        mAdapterLiuYue.updateCheckPosition(-1)
        mAdapterLiuYue.setList(dataList)

        if (isEmpty && isClick) {
            Toast.makeText(
                mContext,
                "暂无当前流月数据",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 流日数据
     */
    private fun setLiuRiData(dataList: List<DaYunDataModel>?, isClick: Boolean = false) {
        // Same steps as the month row: hide when empty, scroll to the start, clear the check,
        // load, and warn only for an empty response.
        val isEmpty = dataList.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.viewLiuRi).isVisible = !isEmpty

        findViewById<RecyclerView>(R.id.rvLiuRi).scrollToPosition(0)
        mAdapterLiuRi.updateCheckPosition(-1)
        mAdapterLiuRi.setList(dataList)

        if (isEmpty && isClick) {
            Toast.makeText(
                mContext,
                "暂无当前流日数据",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 流时数据
     */
    private fun setLiuShiData(dataList: List<DaYunDataModel>?, isClick: Boolean = false) {
        // The hour row follows the same steps; its check is cleared before the new list is loaded,
        // so no old index points into the new data.
        val isEmpty = dataList.isNullOrEmpty()
        findViewById<LinearLayout>(R.id.viewLiuShi).isVisible = !isEmpty

        findViewById<RecyclerView>(R.id.rvLiuShi).scrollToPosition(0)
        mAdapterLiuShi.updateCheckPosition(-1)

        mAdapterLiuShi.setList(dataList)

        if (isEmpty && isClick) {
            Toast.makeText(
                mContext,
                "暂无当前流时数据",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Keeps the first `targetCount` entries only when `result` has at least that many; otherwise
     * `result` becomes empty. Example: size 4 with target 2 keeps the first two, and size 1 with
     * target 2 gives an empty list.
     */
    private fun resetResultData(targetCount: Int) {
        val tempData = arrayListOf<BaZiListOnSiZhuModel>()
        if (result.size >= targetCount) {
            for (i in 0 until targetCount) {
                tempData.add(result[i])
            }
        }
        result = tempData
    }

    /**
     * Builds "hour-day-month-year-" from the case, then appends each checked level's stem or
     * branch in DaYun, year, month, day, hour order, each followed by "-". Example: with DaYun and
     * year checked, the stem string has six parts and ends with "-".
     */
    private fun resetSiZhuParams() {
        val tianGanBuilder = SpanUtils()
        val diZhiBuilder = SpanUtils()
        tianGanBuilder.append(composingStickCaseModel.tianGanHour)
        tianGanBuilder.append("-")

        tianGanBuilder.append(composingStickCaseModel.tianGanDay)
        tianGanBuilder.append("-")

        tianGanBuilder.append(composingStickCaseModel.tianGanMonth)
        tianGanBuilder.append("-")

        tianGanBuilder.append(composingStickCaseModel.tianGanYear)
        tianGanBuilder.append("-")

        diZhiBuilder.append(composingStickCaseModel.diZhiHour)
        diZhiBuilder.append("-")

        diZhiBuilder.append(composingStickCaseModel.diZhiDay)
        diZhiBuilder.append("-")

        diZhiBuilder.append(composingStickCaseModel.diZhiMonth)
        diZhiBuilder.append("-")

        diZhiBuilder.append(composingStickCaseModel.diZhiYear)
        diZhiBuilder.append("-")

        // Each level adds a part only while its adapter has a check, so clearing lower checks
        // before a request keeps their old values out.
        if (mAdapterDaYun.baseCheckPosition >= 0) {
            if (mAdapterDaYun.getItem(mAdapterDaYun.baseCheckPosition) != null) {
                val item = mAdapterDaYun.getItem(
                    mAdapterDaYun.baseCheckPosition
                )
                tianGanBuilder.append(item.yunPaiPanData.tianGan)
                tianGanBuilder.append("-")

                diZhiBuilder.append(item.yunPaiPanData.diZhi)
                diZhiBuilder.append("-")
            }

        }
        if (mAdapterLiuNian1.baseCheckPosition >= 0) {
            if (mAdapterLiuNian1.getItem(mAdapterLiuNian1.baseCheckPosition) != null) {
                val item = mAdapterLiuNian1.getItem(
                    mAdapterLiuNian1.baseCheckPosition
                )
                tianGanBuilder.append(item.tianGanYear)
                tianGanBuilder.append("-")

                diZhiBuilder.append(item.diZhiYear)
                diZhiBuilder.append("-")
            }

        }
        if (mAdapterLiuYue.baseCheckPosition >= 0) {
            if (mAdapterLiuYue.getItem(mAdapterLiuYue.baseCheckPosition) != null) {
                val item = mAdapterLiuYue.getItem(
                    mAdapterLiuYue.baseCheckPosition
                )
                tianGanBuilder.append(item.tianGanMonth)
                tianGanBuilder.append("-")

                diZhiBuilder.append(item.diZhiMonth)
                diZhiBuilder.append("-")
            }

        }
        if (mAdapterLiuRi.baseCheckPosition >= 0) {
            if (mAdapterLiuRi.getItem(mAdapterLiuRi.baseCheckPosition) != null) {
                val item = mAdapterLiuRi.getItem(
                    mAdapterLiuRi.baseCheckPosition
                )
                tianGanBuilder.append(item.tianGanDay)
                tianGanBuilder.append("-")

                diZhiBuilder.append(item.diZhiDay)
                diZhiBuilder.append("-")
            }

        }
        if (mAdapterLiuShi.baseCheckPosition >= 0) {
            if (mAdapterLiuShi.getItem(mAdapterLiuShi.baseCheckPosition) != null) {
                val item = mAdapterLiuShi.getItem(
                    mAdapterLiuShi.baseCheckPosition
                )
                tianGanBuilder.append(item.tianGanHour)
                tianGanBuilder.append("-")
                diZhiBuilder.append(item.diZhiHour)
                diZhiBuilder.append("-")
            }
        }

        // The `create()` result is turned into a plain String here; the request parameters and the
        // merge helpers read these strings.
        siZhuTianGanArr = tianGanBuilder.create().toString()
        siZhuDiZhiArr = diZhiBuilder.create().toString()

        // Every request path recomputes the summary strings with the freshly built arrays, through
        // this call.
        setSuiYunData()
    }


    /**
     * 更新流年的选择项
     */
    private fun updateLiuNian2CheckPosition(pItem: LiuNianModel, position: Int) {
        // Clears `select` on every child of every group, so at most one child in the whole list is
        // marked afterwards.
        mAdapterLiuNian2.data.forEach { ic ->
            ic.listYear.forEach {
                it.select = false
            }
        }
        // Position 0 is the leading boundary entry, so 0 and -1 both leave everything unmarked.
        if (position > 0) {
            pItem.listYear[position].select = true
        }

        // The adapter's own data is handed back after the flags change.
        mAdapterLiuNian2.setList(mAdapterLiuNian2.data)
    }

    /**
     * For each selection in `result`, appends the stem-branch relation as `getZhengZhu` does and
     * collects stems and branches, each followed by "-". These are merged with the `siZhu` strings
     * through `BaZiDataUtils`, and each empty outcome becomes "无".
     */
    private fun setSuiYunData() {
        val suiYunBuilderTianGan = SpanUtils()
        val suiYunBuilderDiZhi = SpanUtils()

        val stringBuilder = SpanUtils()
        // An empty `result` sets all three summary strings to "无" without calling the merge
        // helpers.
        if (result.isNotEmpty()) {
            result.forEach {
                val elements =
                    SiZhuLiuTongRelationsUtils.getRelation(it.tianGan, it.diZhi)
                if (elements.isNotEmpty()) {
                    stringBuilder.append(it.tianGan)
                    stringBuilder.append(it.diZhi)
                    stringBuilder.append(elements)
                    stringBuilder.append(",")
                }
                suiYunBuilderTianGan.append(it.tianGan)
                suiYunBuilderDiZhi.append(it.diZhi)
                suiYunBuilderTianGan.append("-")
                suiYunBuilderDiZhi.append("-")
            }
            // Uses `siZhuTianGanArr` as last built by `resetSiZhuParams`, so this must run after
            // that method for the arrays to match the current checks.
            suiYunTianGan = BaZiDataUtils.mergeTianGan(
                siZhuTianGanArr,
                suiYunBuilderTianGan.create().toString()
            ).ifEmpty { "无" }
            suiYunDiZhi = BaZiDataUtils.mergeDiZhi(
                siZhuDiZhiArr,
                suiYunBuilderDiZhi.create().toString()
            ).ifEmpty { "无" }
            suiYunZhengZhu =
                stringBuilder.create().removeSuffix(",").ifEmpty { "无" }.toString()
        } else {
            // With nothing selected, the confirm button cannot send these strings, because it
            // stops at the empty-`result` check.
            suiYunTianGan = "无"
            suiYunDiZhi = "无"
            suiYunZhengZhu = "无"
        }
    }


    /**
     * Resets all five rows of labels, then fills only as many rows as `result` has entries,
     * reading each level from its adapter's checked item rather than from `result` itself.
     */
    private fun setView() {
        findViewById<TextView>(R.id.tvTianGanDayun).text = "-"
        findViewById<TextView>(R.id.tvZhuXingDayun).text = ""
        findViewById<TextView>(R.id.tvDiZhiDayun).text = "-"
        findViewById<TextView>(R.id.tvFuXingDayun).text = ""

        findViewById<TextView>(R.id.tvTianGanLiunian).text = "-"
        findViewById<TextView>(R.id.tvZhuXingLiunian).text = ""
        findViewById<TextView>(R.id.tvDiZhiLiunian).text = "-"
        findViewById<TextView>(R.id.tvFuXingLiunian).text = ""

        findViewById<TextView>(R.id.tvTianGanLiuyue).text = "-"
        findViewById<TextView>(R.id.tvZhuXingLiuyue).text = ""
        findViewById<TextView>(R.id.tvDiZhiLiuyue).text = "-"
        findViewById<TextView>(R.id.tvFuXingLiuyue).text = ""

        findViewById<TextView>(R.id.tvTianGanLiuri).text = "-"
        findViewById<TextView>(R.id.tvZhuXingLiuri).text = ""
        findViewById<TextView>(R.id.tvDiZhiLiuri).text = "-"
        findViewById<TextView>(R.id.tvFuXingLiuri).text = ""

        findViewById<TextView>(R.id.tvTianGanLiushi).text = "-"
        findViewById<TextView>(R.id.tvZhuXingLiushi).text = ""
        findViewById<TextView>(R.id.tvDiZhiLiushi).text = "-"
        findViewById<TextView>(R.id.tvFuXingLiushi).text = ""



        // Index i selects the row and its adapter: 0 DaYun, 1 year, 2 month, 3 day, 4 hour.
        for (i in result.indices) {
            // Each row has its own try, so a failed lookup leaves that row at its reset text and
            // the remaining rows are still filled.
            try {
                when (i) {
                    0 -> {
                        val item =
                            mAdapterDaYun.getItem(mAdapterDaYun.baseCheckPosition)
                        findViewById<TextView>(R.id.tvTianGanDayun).text =
                            item.yunPaiPanData.tianGan
                        findViewById<TextView>(R.id.tvZhuXingDayun).text =
                            item.yunPaiPanData.zhuXinStr
                        findViewById<TextView>(R.id.tvDiZhiDayun).text =
                            item.yunPaiPanData.diZhi
                        findViewById<TextView>(R.id.tvFuXingDayun).text =
                            item.yunPaiPanData.fuXinStr
                    }

                    1 -> {
                        val item =
                            mAdapterLiuNian1.getItem(mAdapterLiuNian1.baseCheckPosition)
                        findViewById<TextView>(R.id.tvTianGanLiunian).text =
                            item.baZiShenShaVo.tianGan
                        findViewById<TextView>(R.id.tvZhuXingLiunian).text =
                            item.baZiShenShaVo.zhuXinStr
                        findViewById<TextView>(R.id.tvDiZhiLiunian).text =
                            item.baZiShenShaVo.diZhi
                        findViewById<TextView>(R.id.tvFuXingLiunian).text =
                            item.baZiShenShaVo.fuXinStr
                    }

                    2 -> {
                        val item =
                            mAdapterLiuYue.getItem(mAdapterLiuYue.baseCheckPosition)
                        findViewById<TextView>(R.id.tvTianGanLiuyue).text =
                            item.baZiShenShaVo.tianGan
                        findViewById<TextView>(R.id.tvZhuXingLiuyue).text =
                            item.baZiShenShaVo.zhuXinStr
                        findViewById<TextView>(R.id.tvDiZhiLiuyue).text =
                            item.baZiShenShaVo.diZhi
                        findViewById<TextView>(R.id.tvFuXingLiuyue).text =
                            item.baZiShenShaVo.fuXinStr
                    }

                    3 -> {
                        val item =
                            mAdapterLiuRi.getItem(mAdapterLiuRi.baseCheckPosition)
                        findViewById<TextView>(R.id.tvTianGanLiuri).text =
                            item.baZiShenShaVo.tianGan
                        findViewById<TextView>(R.id.tvZhuXingLiuri).text =
                            item.baZiShenShaVo.zhuXinStr
                        findViewById<TextView>(R.id.tvDiZhiLiuri).text =
                            item.baZiShenShaVo.diZhi
                        findViewById<TextView>(R.id.tvFuXingLiuri).text =
                            item.baZiShenShaVo.fuXinStr
                    }

                    4 -> {
                        val item =
                            mAdapterLiuShi.getItem(mAdapterLiuShi.baseCheckPosition)
                        findViewById<TextView>(R.id.tvTianGanLiushi).text =
                            item.baZiShenShaVo.tianGan
                        findViewById<TextView>(R.id.tvZhuXingLiushi).text =
                            item.baZiShenShaVo.zhuXinStr
                        findViewById<TextView>(R.id.tvDiZhiLiushi).text =
                            item.baZiShenShaVo.diZhi
                        findViewById<TextView>(R.id.tvFuXingLiushi).text =
                            item.baZiShenShaVo.fuXinStr
                    }
                }

            } catch (e: Exception) {
                // The exception is only printed; the dialog keeps running.
                e.printStackTrace()
            }
        }
    }


}

// Inside a view, mContext names View's own Context field (the same BaseActivity) before the property.
private fun Context.showLoading(msg: CharSequence) = (this as BaseActivity).showLoading(msg)

/**
 * The cast throws ClassCastException when the Context is not a BaseActivity.
 */
private fun Context.hideLoading() = (this as BaseActivity).hideLoading()
