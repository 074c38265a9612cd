/*
 * Shows two tabs, a calendar fragment and an hours fragment for one date. The date extra is parsed
 * and formatted again, so the hours fragment gets the yyyy年MM月dd日 form whatever form the caller
 * used. Opening the screen also records one use of the function name the caller passed.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CalendarTimeFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CalenderFragment
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_perpetual_calendar_detail_tab.*
import org.jetbrains.anko.startActivity

/** 万年历: the day's almanac (CalenderFragment) and the hours of the given date ("yyyy年MM月dd日"). */
class PerpetualCalendarDetailTabActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_perpetual_calendar_detail_tab

    override fun init() {
        topBar.setTitle("万年历")
        topBar.addLeftBackImageButton().singleClick { finish() }
        // callers pass "yyyy年M月d日" or the chart form's "yyyy-MM-dd HH:mm"
        val date = DateUtils.formatDate(DateUtils.parseDate(intent.getStringExtra("key_date").orEmpty()).time, "yyyy年MM月dd日")
        // Only the hours fragment gets the date; the calendar fragment is built with no arguments.
        val fragments = arrayListOf<BaseFragment>(CalenderFragment(), CalendarTimeFragment.newInstance(date))
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments, listOf("日历", "时辰"))
        tabLayout.setViewPager(viewPager)
        // opening counts one use of the caller's feature
        FuncSwitchUtils.recordFuncUse(intent.getStringExtra("key_func_name").orEmpty())
    }

    companion object {
        fun start(context: Context, date: String, funcName: String) {
            // Both values travel as extras that init reads back.
            context.startActivity<PerpetualCalendarDetailTabActivity>("key_date" to date, "key_func_name" to funcName)
        }
    }
}
