/*
 * Checks the calendar tools reached from MainActivity's other-tools list. These are the perpetual
 * calendar's day and hours pages, the lucky-day and lucky-hour searches and 五运六气. Expected values
 * are worked out with the lunar library (Solar and its lunar view) from the device's own date, so
 * the day-dependent checks hold on any run date, while the fixed-date checks use 1990-05-15,
 * 1990-05-16 and 2024-06-01. For a user without membership, each tool allows one change of date or
 * query. The next one is refused with `locked`, and later() is called before every repeated tap.
 */
package com.dalnotec.xcsrfh.sdewt

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.xcsrfh.sdewt.activity.CheckLuckyDayActivity
import com.dalnotec.xcsrfh.sdewt.activity.CheckLuckyTimeActivity
import com.dalnotec.xcsrfh.sdewt.activity.PerpetualCalendarDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.WuYunLiuQiActivity
import com.dalnotec.xcsrfh.sdewt.activity.WuYunLiuQiDetailActivity
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayChildModel
import com.dalnotec.xcsrfh.sdewt.entity.LuckyDayListModel
import com.dalnotec.xcsrfh.sdewt.entity.OtherToolsModel
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarHourModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiModel
import com.dalnotec.xcsrfh.sdewt.fragment.CalendarTimeFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CalenderFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.loepalzo.dieji.R
import com.nlf.calendar.Solar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

class CalendarTest : ToolSteps() {

    /**
     * This is the dialog text the tests expect once the free use is spent and membership is
     * needed.
     */
    private val locked = "免费次数已用完，开通会员后可继续使用"

    /** Today on the device's clock (Solar.fromDate would read it in UTC+8). */
    private fun today() = Calendar.getInstance().let { Solar.fromYmd(it[Calendar.YEAR], it[Calendar.MONTH] + 1, it[Calendar.DAY_OF_MONTH]) }

    /** Lets the app's 400 ms click guard pass. */
    private fun later() {
        Thread.sleep(450)
        // The real sleep covers a guard that reads wall time, and idleFor moves Robolectric's
        // main-looper clock by the same 450 ms for one that reads uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
    }

    /** 排盘's calendar tile → 万年历; returns its day and hours pages. */
    private fun openCalendar(): PerpetualCalendarDetailTabActivity {
        val rv = launchMain().findViewById<RecyclerView>(R.id.rvOtherTools)
        // The calendar tile is the tool row with id 4, and its row index is looked up only after
        // the tool list has loaded.
        waitFor { rows<OtherToolsModel>(rv).any { it.id == 4 } }
        tapRow(rv, rows<OtherToolsModel>(rv).indexOfFirst { it.id == 4 })
        return started(PerpetualCalendarDetailTabActivity::class.java)
    }

    private inline fun <reified F> PerpetualCalendarDetailTabActivity.page(): View =
        supportFragmentManager.fragments.filterIsInstance<F>().single().let { (it as androidx.fragment.app.Fragment).requireView() }

    @Test
    fun dayShowsTodayThenAChangedDateAndTheFreeChangeIsUsedUp() {
        val day = openCalendar().page<CalenderFragment>()
        val lunar = day.findViewById<TextView>(R.id.tvLunarCalendarDay)
        val today = today().lunar
        waitFor { lunar.text.isNotEmpty() }
        // The expected line joins the lunar year in 干支 with the Chinese month and day of today's
        // date.
        assertEquals("农历：${today.yearInGanZhi}年${today.monthInChinese}月${today.dayInChinese}", lunar.text.toString())
        assertEquals(today.dayYi.joinToString(" "), day.findViewById<TextView>(R.id.tvSuitable).text.toString())
        assertEquals(today.dayJi.joinToString(" "), day.findViewById<TextView>(R.id.tvAvoid).text.toString())

        day.findViewById<View>(R.id.tvCurrentDate).performClick()
        pickDate(1990, 5, 15)
        waitFor { lunar.text.startsWith("农历：庚午年") }
        // Once the 1990-05-15 reply arrives, the line must read 庚午年四月廿一 in full.
        assertEquals("农历：庚午年四月廿一", lunar.text.toString())
        val pillars = rows<SiZhuGanZhiModel>(day.findViewById(R.id.rvFortuneTelling))
        // The first three pillars are year, month and day: 庚午, 辛巳, 庚辰.
        assertEquals(listOf("庚午", "辛巳", "庚辰"), pillars.take(3).map { it.tianGan + it.diZhi })
        assertTrue(day.findViewById<TextView>(R.id.tvDateTime).text.startsWith("1990年5月15日 星期二"))
        // the month grid's 六 column (19 May 1990) lies inside the calendar
        val grid = day.findViewById<android.view.ViewGroup>(R.id.viewCalendar).getChildAt(1) as android.view.ViewGroup
        val saturday = { (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.first { it.text == "19" } }
        // A width above zero shows that the cell has been laid out, and only then is its right
        // edge meaningful.
        waitFor { saturday().width > 0 }
        assertTrue(saturday().right <= grid.width)

        // a new user's one free change is spent: the next is refused and the day stays
        later()
        day.findViewById<View>(R.id.tvCurrentDate).performClick()
        assertTrue(dialogTexts().contains(locked))
        // The refused change leaves the earlier date's lunar line in place.
        assertEquals("农历：庚午年四月廿一", lunar.text.toString())
    }

    @Test
    fun hoursOfTheDayAndTheirDatePickerOnlyForMembers() {
        val hours = openCalendar().page<CalendarTimeFragment>()
        val list = hours.findViewById<RecyclerView>(R.id.rvTimeData)
        // The hours page lists the day's twelve two-hour periods.
        waitFor { rows<PerpetualCalendarHourModel>(list).size == 12 }
        // the tile hands over the chart form's "yyyy-MM-dd HH:mm"; the page shows and loads that day
        val t = today()
        // The page pads month and day to two digits, so 15 May 1990 reads 1990年05月15日.
        assertEquals(String.format("%d年%02d月%02d日", t.year, t.month, t.day), hours.findViewById<TextView>(R.id.tvCurrentDate).text.toString())
        // The first row's 干支 must equal the library's first hour of today.
        assertEquals(t.lunar.times[0].ganZhi, rows<PerpetualCalendarHourModel>(list)[0].hourFive)
        assertEquals(View.VISIBLE, hours.findViewById<View>(R.id.viewVipUnlock).visibility)
        hours.findViewById<View>(R.id.tvCurrentDate).performClick()
        // A tap on the date by a non-member opens LoginIndexActivity in place of a date picker.
        started(LoginIndexActivity::class.java)

        signIn("cal-hours-vip")
        // Idling lets the sign-in reach the page, which then hides the unlock overlay.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, hours.findViewById<View>(R.id.viewVipUnlock).visibility)
        later()
        hours.findViewById<View>(R.id.tvCurrentDate).performClick()
        pickDate(1990, 5, 15)
        waitFor { rows<PerpetualCalendarHourModel>(list).firstOrNull()?.hourFive == "丙子" }
        // 庚 day: 丙子 … 丁亥; the next day is 辛, whose hours start at 戊子
        assertEquals("丁亥", rows<PerpetualCalendarHourModel>(list)[11].hourFive)
        assertEquals("1990年05月15日", hours.findViewById<TextView>(R.id.tvCurrentDate).text.toString())
        later()
        hours.findViewById<View>(R.id.tvCurrentDate).performClick()
        pickDate(1990, 5, 16)
        // With 16 May the list must reload, and the first hour becomes 戊子.
        waitFor { rows<PerpetualCalendarHourModel>(list).firstOrNull()?.hourFive == "戊子" }
    }

    @Test
    fun luckyDaysForAMatterFromTheCalendarShortcut() {
        openCalendar().page<CalenderFragment>().findViewById<View>(R.id.ivLuckyDay).performClick()
        val page = started(CheckLuckyDayActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.rvType)
        // The type list mixes headers and items, so rows are read as Any and the 嫁娶 item is found
        // by its type and title.
        tapRow(types, rows<Any>(types).indexOfFirst { it is CheckLuckyDayChildModel && it.title == "嫁娶" })
        val result = page.findViewById<RecyclerView>(R.id.rvResult)
        waitFor { rows<LuckyDayListModel>(result).isNotEmpty() }
        val start = today()
        // Index 0 is today. Of the 30 days from today, the expected ones are those whose 宜 list
        // contains 嫁娶, in order, formatted year-month-day without padding.
        val expected = (0 until 30).map { start.next(it) }.filter { "嫁娶" in it.lunar.dayYi }.map { "${it.year}-${it.month}-${it.day}" }
        assertEquals(expected, rows<LuckyDayListModel>(result).map { "${it.year}-${it.month}-${it.day}" })
        assertEquals("宜嫁娶", page.findViewById<TextView>(R.id.tvMatter).text.toString())
        // the day's last row is titled 六曜, apart from the 九星 row above it
        waitFor { result.findViewHolderForAdapterPosition(0) != null }
        val day = result.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("六曜", day.findViewById<TextView>(R.id.tvCell17Title).text.toString())
        // The 六曜 cell shows the row model's lizao value.
        assertEquals(rows<LuckyDayListModel>(result)[0].lizao, day.findViewById<TextView>(R.id.tvCell17).text.toString())

        // the free query is spent: another span is refused
        later()
        clickText(page.findViewById(R.id.tabSpan), "三个月")
        assertTrue(dialogTexts().contains(locked))
        // The refused 三个月 query leaves the 30-day results as they were.
        assertEquals(expected.size, rows<LuckyDayListModel>(result).size)
    }

    @Test
    fun luckyHoursForAMatterFromTheCalendarShortcut() {
        openCalendar().page<CalenderFragment>().findViewById<View>(R.id.ivLuckyTime).performClick()
        val page = started(CheckLuckyTimeActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.rvType)
        // The span is set to 七天 before the matter is picked, so the first and only free query
        // covers seven days.
        clickText(page.findViewById(R.id.tabSpan), "七天")
        tapRow(types, rows<Any>(types).indexOfFirst { it is CheckLuckyDayChildModel && it.title == "祭祀" })
        val result = page.findViewById<RecyclerView>(R.id.rvResult)
        waitFor { rows<PerpetualCalendarHourModel>(result).isNotEmpty() }
        val days = (0 until 7).map { today().next(it).toYmd() }
        val found = rows<PerpetualCalendarHourModel>(result)
        // Each found hour's title must begin with one of the seven dates from today in toYmd form.
        assertTrue(found.all { h -> days.any { h.hourTitle.startsWith(it) } })
        // At least one found hour lists 祭祀 among its suitable matters.
        assertTrue(found.any { "祭祀" in it.hourSuitable })
    }

    @Test
    fun wuYunLiuQiOfTodayThenOfAPickedDateWithItsExplanation() {
        val rv = launchMain().findViewById<RecyclerView>(R.id.rvOtherTools)
        waitFor { rows<OtherToolsModel>(rv).any { it.id == 3 } }
        tapRow(rv, rows<OtherToolsModel>(rv).indexOfFirst { it.id == 3 })
        // The 五运六气 tile shows a dialog first, and confirming it through tvRightBtn is what starts
        // the page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRightBtn).performClick()
        val page = started(WuYunLiuQiActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rvWuYun)
        waitFor { rows<String>(list).size == 7 }
        // Today's rows are copied so that the change to the picked date can be detected.
        val first = rows<String>(list).toList()

        page.findViewById<View>(R.id.tvDate).performClick()
        pickDate(2024, 6, 1)
        // A different first row means the reply for 2024-06-01 has replaced today's.
        waitFor { rows<String>(list).firstOrNull() != first[0] }
        assertEquals(listOf("岁运:甲辰年 土运太过", "司天:太阳寒水", "在泉:太阴湿土"), rows<String>(list).take(3))
        tapRow(list, 1)
        val detail = started(WuYunLiuQiDetailActivity::class.java)
        // Row 1 opens its explanation, which must contain a text beginning 辰年太阳寒水司天.
        assertTrue(texts(detail.window.decorView).any { it.startsWith("辰年太阳寒水司天") })

        later()
        page.findViewById<View>(R.id.tvDate).performClick()
        assertTrue(dialogTexts().contains(locked))
    }
}
