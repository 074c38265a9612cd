/*
 * Shows a perpetual-calendar screen: a month calendar, today's date, and almanac data fetched from
 * a server for the date held in tvCurrentDate. initData prepares the views, then sets up the
 * calendar, the four-column grid and the click listeners, and finally issues the first request.
 * The chosen date is kept in two forms: tvCurrentDate's dotted "year.month.day" text, which the
 * request and the date picker parse by splitting on dots, and selectedDateText, a "年月日" string
 * used for display and passed to the detail screen. Feature buttons store a key in pendingFunc and
 * call dispatchFunc, and onViewReady later opens the screen for that key and clears it. Date
 * changes are gated by FuncSwitchUtils.canUseFunc("funcChangeCalender") and counted with
 * recordFuncUse.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.loepalzo.dieji.R
import com.necer.enumeration.CheckModel
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.activity.CheckLuckyDayActivity
import com.dalnotec.xcsrfh.sdewt.activity.CheckLuckyTimeActivity
import com.dalnotec.xcsrfh.sdewt.activity.PerpetualCalendarDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.SearchSizhuActivity
import com.dalnotec.xcsrfh.sdewt.activity.WebActivity
import com.dalnotec.xcsrfh.sdewt.adapter.FortuneTellingAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarResp
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class CalenderFragment : BaseFragment() {

    /**
     * Display form of the chosen date, "year年month月day日". openCalendarDetail refuses to navigate
     * while it is empty.
     */
    private var selectedDateText = ""

    private lateinit var fortuneAdapter: FortuneTellingAdapter

    /**
     * Key of the feature last requested by a button. onViewReady acts on it once and then resets
     * it to "".
     */
    private var pendingFunc: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
        // The two web-backed icons are visible only while the app reports web functions as
        // enabled.
        if (App.getInstance().isWebFuncEnabled()) {
            iv28Constellation.visibility = View.VISIBLE
            iv64Trigram.visibility = View.VISIBLE
        } else {
            iv28Constellation.visibility = View.GONE
            iv64Trigram.visibility = View.GONE
        }
        // selectedDateText starts as the date part of tvDateTime, without the weekday.
        val currentDateTime = DateUtils.getCurrentDate("yyyy年MM月dd日")
        tvDateTime.text = "$currentDateTime ${DateUtils.getCurrentWeek()}"
        tvCurrentDate.text = DateUtils.getCurrentDateWithDot()
        selectedDateText = currentDateTime

        // OR-ing adds underline and anti-aliasing while keeping the flags the view already had.
        tvMoreCalendarInfo.paintFlags = tvMoreCalendarInfo.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tvFortuneTelling.paintFlags = tvFortuneTelling.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        initCalendar()
        initFortuneTelling()
        bindClickListeners()
        loadPerpetualCalendar()
    }

    private fun initCalendar() {
        viewCalendar.setCheckMode(CheckModel.SINGLE_DEFAULT_UNCHECKED)
        // This also fires for programmatic moves such as jumpDate and toToday, so those moves
        // reload data through this path.
        viewCalendar.setOnCalendarChangedListener { year, month, localDate, dateChangeBehavior ->
            if (localDate == null) return@setOnCalendarChangedListener
            val currentDate = localDate.toString()
            // Both sides are reduced to bare digits, for example "Y.03.05" and "Y-03-05" both
            // become "Y0305". A match means the calendar landed on the date already shown, so the
            // reload is skipped.
            val showDate = tvCurrentDate.text.toString().replace(".", "")
            if (TextUtils.equals(showDate, currentDate.replace("-", "")))
                return@setOnCalendarChangedListener

            val dayStr = currentDate.split("-")
            // When changing dates is locked, the label still moves to the tapped date.
            // selectedDateText keeps its old value and nothing is reloaded. Year and month come
            // from the listener's ints here, so they are not zero-padded.
            if (!FuncSwitchUtils.canUseFunc("funcChangeCalender")) {
                onFuncLocked()
                tvCurrentDate.text = "${year}.${month}.${dayStr[2]}"
                return@setOnCalendarChangedListener
            }
            // LocalDate prints zero-padded parts, so the label stays in the same padded form that
            // the date picker writes.
            tvCurrentDate.text = currentDate.replace("-", ".")
            selectedDateText = "${year}年${month}月${dayStr[2]}日"
            loadPerpetualCalendar()
            // Usage is counted only on this unlocked path, after the request has been issued.
            FuncSwitchUtils.recordFuncUse("funcChangeCalender")
        }
        // select today once the calendar has been laid out
        lifecycleScope.launch {
            delay(500)
            withContext(Dispatchers.Main) {
                viewCalendar.jumpDate(DateUtils.getCurrentDate("yyyy-MM-dd"))
            }
        }
    }

    /**
     * tvCurrentDate must hold at least three dot-separated parts; otherwise dateList[2] throws.
     */
    private fun loadPerpetualCalendar() {
        hideLoading()
        showLoading("正在加载")
        val dateList = tvCurrentDate.text.split(".")
        val yearStr = dateList[0]
        val monthStr = dateList[1]
        val dayStr = dateList[2]
        // Year, month and day are sent as the raw text parts, so their padding depends on which
        // path last wrote the label.
        val url = RxHttp.postForm("api/baZi/getPerpetualCalendarByToday")
        url.add("appid", "YOUR_APP_ID")
        url.add("year", yearStr)
        url.add("month", monthStr)
        url.add("day", dayStr)
        url.asClass(PerpetualCalendarResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                // Only code 200 fills the views. Any other code shows the server's msg, and
                // network or parse errors reach the second lambda.
                if (it.code == 200) {
                    val iData = it.obj
                    tvDateTime.text = "$selectedDateText ${iData.weekDesc}"
                    tvLunarCalendarDay.text = "农历：${iData.lunarCalendarDay}"

                    tvSuitable.text = iData.suitable
                    tvAvoid.text = iData.avoid

                    yearPassedDay.text = iData.yearPassedDay
                    tvNewYearEveDay.text = "${iData.distanceChuXiDayCount}(天)"
                    tvRemainDay.text = iData.yearRemainDay

                    // setList replaces all grid items with the response's siZhuList.
                    fortuneAdapter.setList(iData.siZhuList)
                } else {
                    Toast.makeText(requireActivity(), "未获取到数据，${it.msg}", Toast.LENGTH_SHORT).show()
                }
            }, {
                hideLoading()
                Toast.makeText(requireActivity(), "未获取到数据，请退出重试", Toast.LENGTH_SHORT).show()
            })
    }

    private fun initFortuneTelling() {
        fortuneAdapter = FortuneTellingAdapter()
        // Four columns, with the decoration given the same span count and 10/10 spacing.
        rvFortuneTelling.layoutManager = GridLayoutManager(mContext, 4)
        rvFortuneTelling.addItemDecoration(GridSpaceItemDecoration(4, 10, 10))
        rvFortuneTelling.adapter = fortuneAdapter
        // Every item tap opens the calendar detail, whichever item was tapped.
        fortuneAdapter.setOnItemClickListener { _, _, _ ->
            pendingFunc = "funcCalenderDetail"
            dispatchFunc(pendingFunc)
        }
    }

    // each listener ignores repeated clicks within 400 ms
    private fun bindClickListeners() {
        tvMoreCalendarInfo.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            // ClickUtils stores the last click time for each view, and it is updated only on
            // accepted clicks. Clicks at 1000 and 1300 ms differ by 300, which is not more than
            // 400, so the second is ignored. A click at 1500 ms differs by 500 and passes.
            // Checkable views always pass.
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "funcCalenderDetail"
                dispatchFunc(pendingFunc)
            }
        }
        tvFortuneTelling.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "funcSiZhu"
                dispatchFunc(pendingFunc)
            }
        }
        iv28Constellation.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "func28Constellation"
                dispatchFunc(pendingFunc)
            }
        }
        iv64Trigram.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "func64Trigram"
                dispatchFunc(pendingFunc)
            }
        }
        tvCurrentDate.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                // A locked date change stops before the picker opens.
                if (!FuncSwitchUtils.canUseFunc("funcChangeCalender")) {
                    onFuncLocked()
                    return@setOnClickListener
                }
                showDatePicker()
            }
        }
        ivBackToday.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                if (!FuncSwitchUtils.canUseFunc("funcChangeCalender")) {
                    onFuncLocked()
                    return@setOnClickListener
                }
                // Moving to today triggers the calendar listener, which performs the reload.
                viewCalendar.toToday()
            }
        }
        ivLuckyDay.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "funcCheckLuckyDay"
                dispatchFunc(pendingFunc)
            }
        }
        ivLuckyTime.setOnClickListener { view ->
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > 400L || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                pendingFunc = "funcCheckLuckyTime"
                dispatchFunc(pendingFunc)
            }
        }
    }

    private fun showDatePicker() {
        val picker = DatePicker(mActivity)
        picker.cancelView.setTextColor(ContextCompat.getColor(mContext, R.color.gray_95))
        picker.cancelView.textSize = 16f
        picker.okView.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        picker.okView.textSize = 16f
        val wheelLayout: DateWheelLayout = picker.getWheelLayout()
        wheelLayout.setDateMode(0)
        wheelLayout.setDateFormatter(com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter())
        // The picker cannot go outside 1902-01-01 to 2099-12-31.
        wheelLayout.setRange(
            DateEntity.target(1902, 1, 1),
            DateEntity.target(2099, 12, 31)
        )
        // The picker opens on the date shown in the label. toInt throws if any part is not
        // numeric.
        val date: List<String> = tvCurrentDate.text.toString().split(".")
        val year = date[0].toInt()
        val month = date[1].toInt()
        val day = date[2].toInt()
        wheelLayout.setDefaultValue(DateEntity.target(year, month, day))
        picker.setOnDatePickedListener { year, month, day ->
            tvCurrentDate.text = "$year.${
                String.format("%02d", month)
            }.${String.format("%02d", day)}"
            // Both date forms are updated before the reload, because the request reads the label
            // and the response display reads selectedDateText.
            selectedDateText = "${year}年${month}月${day}日"
            viewCalendar.jumpDate(year, month, day)
            loadPerpetualCalendar()
            FuncSwitchUtils.recordFuncUse("funcChangeCalender")
        }
        picker.wheelLayout.setResetWhenLinkage(false)
        picker.show()
    }

    override fun onViewReady() {
        super.onViewReady()
        // Posting defers the work to the view's message queue, so it runs after the current layout
        // pass.
        tvDateTime.post {
            if (TextUtils.isEmpty(pendingFunc)) return@post
            // A key with no branch does nothing but is still cleared below. Only the two web
            // branches record usage here.
            when (pendingFunc) {
                "funcCheckLuckyDay" -> {
                    // The lucky day and lucky time screens receive the feature key.
                    CheckLuckyDayActivity.start(mContext, pendingFunc)
                }

                "funcCheckLuckyTime" -> {
                    CheckLuckyTimeActivity.start(mContext, pendingFunc)
                }

                "funcSiZhu" -> {
                    startActivity(Intent(mContext, SearchSizhuActivity::class.java))
                }

                "funcCalenderDetail" -> {
                    openCalendarDetail(pendingFunc)
                }

                "func28Constellation" -> {
                    WebActivity.start(mContext, 0)
                    FuncSwitchUtils.recordFuncUse(pendingFunc)
                }
                "func64Trigram" -> {
                    WebActivity.start(mContext, 1)
                    FuncSwitchUtils.recordFuncUse(pendingFunc)
                }
            }
            pendingFunc = ""
        }
    }

    /**
     * The feature key is forwarded unchanged to the detail screen along with the display-form
     * date.
     */
    private fun openCalendarDetail(featureName: String) {
        if (TextUtils.isEmpty(selectedDateText)) {
            showTips(tvDateTime, "请选择日期")
            return
        }
        PerpetualCalendarDetailTabActivity.start(mContext, selectedDateText, featureName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
