/*
 * Lists the hour-by-hour entries of a perpetual calendar for one date, and lets a VIP user pick
 * another date. The date is held as a "yyyy年MM月dd日" string in selectedDate, taken from the
 * fragment arguments or from today's date. loadHours parses that string into year, month and day
 * for the request and fills the adapter with the result. A tap on the date label goes through
 * ThrottledClickListener, which opens the picker for VIP users and calls openVip for everyone
 * else; a picked date is written back into selectedDate and reloaded. updateVipState runs on init,
 * after each successful load, on becoming visible and on each UserEvent.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.PerpetualCalendarHourAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarHourResp
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.click.ViewClickUtils
import kotlinx.android.synthetic.main.fragment_calendar_time_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp
import java.util.Calendar

class CalendarTimeFragment : BaseFragment()  {

    companion object Factory {
        /**
         * The date is stored as a String under "key_date", so initData can read it back with
         * getString.
         */
        fun newInstance(selectDate: String): CalendarTimeFragment {
            val args = Bundle()
            args.putSerializable("key_date", selectDate)
            val fragment = CalendarTimeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Must keep the "yyyy年MM月dd日" pattern, because loadHours and showDatePicker both parse it with
     * that pattern.
     */
    private var selectedDate: String = ""
    private lateinit var mAdapter: PerpetualCalendarHourAdapter

    override fun getLayoutId(): Int = R.layout.fragment_calendar_time_info

    private fun loadHours(showLoading: Boolean) {
        if (showLoading) showLoading("正在加载")

        // Calendar.MONTH is zero-based, so March parses to 2 and is sent as 3 by the +1 below.
        val calendar = DateUtils.parseCalendar(selectedDate, "yyyy年MM月dd日")
        RxHttp.postForm("api/baZi/getPerpetualCalendarHourList")
           .add("appid", "YOUR_APP_ID")
           .add("year", calendar.get(Calendar.YEAR))
           .add("month", calendar.get(Calendar.MONTH) + 1)
           .add("day", calendar.get(Calendar.DAY_OF_MONTH))
           .asClass(PerpetualCalendarHourResp::class.java)
           .to(RxLife.to(this))
           .subscribe(
                        {
                if (showLoading) hideLoading()
                // Success needs code 200 and a non-empty obj; any other result or an error clears
                // the list, leaving the empty view from initRecyclerView.
                if (it.code == 200 && it.obj.isNotEmpty()) {
                    mAdapter.setList(it.obj)
                    // Jumps back to the first hour so a newly picked date does not keep the old
                    // scroll position.
                    rvTimeData.scrollToPosition(0)
                    updateVipState()
                } else {
                    mAdapter.setList(null)
                }
            },
                        {
                if (showLoading) hideLoading()
                mAdapter.setList(null)
            }
        )
    }

    override fun initData() {
        // Without an argument, today's date is used, formatted with the same pattern the parsers
        // expect.
        selectedDate = arguments?.getString("key_date") ?: DateUtils.getCurrentDate("yyyy年MM月dd日")
        tvCurrentDate.setText(selectedDate)
        initRecyclerView()
        // The first load runs without the loading dialog; loads started by picking a date show it.
        loadHours(showLoading = false)
        initDateClick()
        updateVipState()
    }

    private fun initRecyclerView() {
        mAdapter = PerpetualCalendarHourAdapter()
        rvTimeData.setLayoutManager(LinearLayoutManager(mContext))
        rvTimeData.setAdapter(mAdapter)
        mAdapter.setEmptyView(R.layout.layout_empty_view)
    }

    private fun initDateClick() {
        tvCurrentDate.setOnClickListener(ThrottledClickListener(
                target = tvCurrentDate,
                interval = 400L,
                fragment = this@CalendarTimeFragment
        ))
    }

    private fun updateVipState() {
        val isVip = UserManager.getInstance().isVip()
        // The unlock overlay is visible only for users who are not VIP.
        viewVipUnlock.setVisibility(if (isVip) View.GONE else View.VISIBLE)
        // swallow touches on the list while the user is not VIP
        rvTimeData.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The VIP check runs on every touch, so a change in VIP status takes effect
                // without replacing the listener.
                return !UserManager.getInstance().isVip()
            }
        })
    }

    private fun showDatePicker() {
        val picker = DatePicker(mActivity)
        picker.cancelView.apply {
            setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.gray_95))
            setTextSize(16f)
        }
        picker.okView.apply {
            setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.black))
            setTextSize(16f)
        }
        picker.wheelLayout.apply {
            setDateMode(0)
            setDateFormatter(com.github.gzuliyujiang.wheelpicker.impl.UnitDateFormatter())
            // Limits the wheels to the years 1902 through 2099.
            setRange(
                      DateEntity.target(1902, 1, 1),
                      DateEntity.target(2099, 12, 31)
            )
            // The picker opens on the currently shown date, parsed from selectedDate.
            setDefaultValue(DateEntity.target(DateUtils.parseCalendar(selectedDate, "yyyy年MM月dd日")))
        }
        picker.setOnDatePickedListener { year, month, day ->
            val m = String.format("%02d", month)
            val d = String.format("%02d", day)
            selectedDate = "${year}年${m}月${d}日"
            tvCurrentDate.setText(selectedDate)
            loadHours(showLoading = true)
        }
        picker.getWheelLayout().setResetWhenLinkage(false)
        picker.show()
    }

    override fun onVisible() {
        super.onVisible()
        updateVipState()
    }

    /**
     * Recomputes the VIP state on the main thread whenever a UserEvent is posted, such as a change
     * in login or membership.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        updateVipState()
    }

    fun openDatePicker() {
        showDatePicker()
    }

    fun reloadData() {
        openVip()
    }

    /**
     * Accepts a click only if more than interval ms have passed since the last accepted click on
     * target, as stored by ViewClickUtils. With 400 ms, clicks at t and t+300 keep only the first,
     * while one at t+450 is accepted. Checkable targets skip the throttle. Only accepted clicks
     * update the stored time.
     */
    class ThrottledClickListener(
        private val target: View,
        private val interval: Long,
        private val fragment: CalendarTimeFragment
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val now = System.currentTimeMillis()
            val next = ViewClickUtils.getLastClickTime(target)
            if (now - next > interval || target is Checkable) {
                ViewClickUtils.setLastClickTime(target, now)
                target as TextView
                // Non-VIP users are sent to reloadData, which calls openVip; VIP users get the
                // date picker.
                if (!UserManager.getInstance().isVip()) {
                    fragment.reloadData()
                } else {
                    fragment.openDatePicker()
                }
            }
        }
    }
}
