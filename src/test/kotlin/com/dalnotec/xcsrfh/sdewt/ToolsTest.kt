/*
 * Drives the chart and tool screens end to end: a chart for 1990-05-15 10:00 opened from the main
 * screen, the eight-character search reached through the calendar, and synastry between two saved
 * cases. The tests check that members-only features show the VIP tips dialog while logged out and
 * open after signIn. They also check that 庚午 辛巳 庚辰 辛巳 appear on every screen, that tapping a 截脚 or
 * 盖头 label explains it, and that the free search is spent after one use. Cases are saved through
 * the server's getBaZiPaiPan call before the UI lists them.
 */
package com.dalnotec.xcsrfh.sdewt

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalnotec.stub.server.StubServer
import com.dalnotec.xcsrfh.sdewt.activity.CSGeJuDetailActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.IntelligentSiZhuSeniorTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.IntelligentSiZhuTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.PerpetualCalendarDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.SearchSizhuActivity
import com.dalnotec.xcsrfh.sdewt.activity.SelectComposingStickCaseActivity
import com.dalnotec.xcsrfh.sdewt.activity.SynastryChartCreateActivity
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsExampleVipDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.entity.OtherToolsModel
import com.dalnotec.xcsrfh.sdewt.entity.SCSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuDateModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiModel
import com.dalnotec.xcsrfh.sdewt.fragment.CSMiddleInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSSeniorInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CalenderFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuGanZhiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuLiuTongFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuLiuTongSeniorFragment
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import com.dalnotec.xcsrfh.sdewt.view.FourPillarsCirculationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.nlf.calendar.Solar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

class ToolsTest : ToolSteps() {

    /**
     * These are the year, month, day and hour pillars of 1990-05-15 10:00, in that order; the
     * search test compares them with the lunar library's eightChar for each found date.
     */
    private val chart1990 = listOf("庚午", "辛巳", "庚辰", "辛巳")

    /**
     * Sleeps 450 ms of real time and advances the main looper by the same amount, so throttles
     * that read the system clock and tasks posted with a delay both see the time pass. Tests call
     * it before clicking a control a second time.
     */
    private fun later() {
        Thread.sleep(450)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
    }

    private fun FragmentActivity.view(cls: Class<*>): View {
        // Pager fragments are created only when needed, so wait until one of this class exists and
        // has a view before returning it.
        waitFor { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView()
    }

    /** The chart of 1990-05-15 10:00 (male) as 排盘 opens it, once its tabs are built. */
    private fun chart(): ComposingStickDetailTabActivity {
        val main = launchMain()
        ComposingStickDetailTabActivity.start(main, 0, "1990-05-15 10:00", "1990-05-15 10:00", "", "", "", 0, "", 0, groupId = 0L)
        val detail = started(ComposingStickDetailTabActivity::class.java)
        // the tabs are built when the chart arrives; a page chosen before that is reset to the first
        waitFor { detail.findViewById<ViewPager>(R.id.viewPager).adapter != null }
        return detail
    }

    /** Taps column [i] of [n] where the view writes its 截脚/盖头 label. */
    private fun tapRelation(v: FourPillarsCirculationView, i: Int, n: Int) {
        // Waits for layout, then draws the view once into an off-screen bitmap, since Robolectric
        // does not draw views by itself; anything its onDraw prepares then exists before the tap.
        waitFor { v.width > 0 }
        v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
        val dp = v.resources.displayMetrics.density
        // x is the centre of column i when the content width is split into n equal columns, moved
        // 5 dp right, and y is 74 dp below the top padding. With no padding, width 1080, n 4 and
        // density 3, column 0 gives 1080 / 4 × 0.5 + 15 = 150.
        val x = v.paddingLeft + (v.width - v.paddingLeft - v.paddingRight) / n.toFloat() * (i + 0.5f) + 5 * dp
        val y = v.paddingTop + 74 * dp
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * These are the expected first two dialog texts: the relation itself, then its description
     * string. Any relation other than 截脚 is expected to be 盖头.
     */
    private fun explains(relation: String) = listOf(relation, org.robolectric.RuntimeEnvironment.getApplication().getString(
        if (relation == "截脚") R.string.text_desc_jie_jiao else R.string.text_desc_gai_tou))

    @Test
    fun intelligentSiZhuAndGeJuFromBasicChartOnlyForMembers() {
        val detail = chart()
        val middle = detail.view(CSMiddleInfoFragment::class.java)
        val siZhu = middle.findViewById<View>(R.id.tvIntelligentSiZhu)
        // Logged out, the click must show the VIP tips dialog; peekNextStartedActivity looks
        // without removing, so null shows that nothing was started.
        siZhu.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is FuncTipsExampleVipDialog)
        assertEquals(null, shadowOf(detail.application).peekNextStartedActivity())

        signIn("tools-sizhu-vip")
        // Waiting first means the next click falls outside any click throttle window.
        later()
        siZhu.performClick()
        val page = started(IntelligentSiZhuTabActivity::class.java)
        page.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val ganZhi = page.view(SiZhuGanZhiFragment::class.java)
        assertEquals(chart1990, rows<SiZhuGanZhiModel>(ganZhi.findViewById(R.id.rvFourPillars)).map { it.tianGan + it.diZhi })
        // 庚午, 辛巳 and 辛巳 are 截脚 (fire under metal); tapping one explains it
        val flow = page.view(SiZhuLiuTongFragment::class.java).findViewById<FourPillarsCirculationView>(R.id.viewFourPillars)
        tapRelation(flow, 0, 4)
        assertEquals(explains("截脚"), dialogTexts().take(2))
        ShadowDialog.getLatestDialog().dismiss()

        later()
        middle.findViewById<View>(R.id.tvGeJu).performClick()
        val geJu = started(CSGeJuDetailActivity::class.java)
        // The chart screen saves its model as JSON in shared preferences, and the 格局 page must
        // show the geJu of that saved model.
        val stored = Gson().fromJson(SpHelper(geJu, "sp_name_cs_detail_data").getString("key_composing_stick_model", ""), CSBasicModel::class.java)
        waitFor { geJu.findViewById<TextView>(R.id.tvContent).text.isNotEmpty() }
        assertEquals(stored.baZiOpinion.geJu, geJu.findViewById<TextView>(R.id.tvGeJu).text.toString())
        assertTrue(geJu.findViewById<TextView>(R.id.tvContent).text.contains("生于巳月"))
    }

    @Test
    fun siZhuLiuTongOfTheProfessionalGridExplainsJieJiaoAndGaiTou() {
        val detail = chart()
        signIn("tools-senior")
        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val senior = detail.view(CSSeniorInfoFragment::class.java)
        // More than four rows means the grid has loaded for the signed-in user.
        waitFor { rows<Any>(senior.findViewById(R.id.rvComposingStick1)).size > 4 }
        senior.findViewById<View>(R.id.tvIntelligentSiZhu).performClick()
        val page = started(IntelligentSiZhuSeniorTabActivity::class.java)
        val grid: List<BaZiListOnSiZhuModel> = Gson().fromJson(page.intent.getStringExtra("json_list"), object : TypeToken<List<BaZiListOnSiZhuModel>>() {}.type)
        // Title entries and the last four entries of the whole list are dropped. The test takes
        // what is left, in order, as the columns of the flow view, so its size is the n passed to
        // tapRelation.
        val columns = grid.filterIndexed { i, m -> !m.isTitle && i < grid.size - 4 }
        page.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        clickText(page.view(com.dalnotec.xcsrfh.sdewt.fragment.SiZhuLiuTongTabFragment::class.java), "岁运流通")
        val flow = page.view(SiZhuLiuTongSeniorFragment::class.java).findViewById<FourPillarsCirculationView>(R.id.viewFourPillars)
        // The expected label for each column comes from the same util the app uses. An empty
        // string means no relation and that column is skipped, and the check below makes sure at
        // least one is tapped.
        val relations = columns.map { SiZhuLiuTongRelationsUtils.getRestrictiveRelation(it.tianGan, it.diZhi) }
        assertTrue(relations.any { it.isNotEmpty() })
        for ((i, r) in relations.withIndex()) if (r.isNotEmpty()) {
            tapRelation(flow, i, columns.size)
            assertEquals(explains(r), dialogTexts().take(2))
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    @Test
    fun searchSiZhuFindsTheDatesOfEightCharactersAndOpensOne() {
        val rv = launchMain().findViewById<RecyclerView>(R.id.rvOtherTools)
        // Waits for the tools list to fill; the entry with id 4 is the one that opens the
        // calendar.
        waitFor { rows<OtherToolsModel>(rv).any { it.id == 4 } }
        tapRow(rv, rows<OtherToolsModel>(rv).indexOfFirst { it.id == 4 })
        val calendar = started(PerpetualCalendarDetailTabActivity::class.java)
        calendar.view(CalenderFragment::class.java).findViewById<View>(R.id.tvFortuneTelling).performClick()
        val page = started(SearchSizhuActivity::class.java)
        val choices = page.findViewById<RecyclerView>(R.id.rvGanZhi)
        for (c in chart1990.joinToString("")) tapRow(choices, rows<String>(choices).indexOf(c.toString()))
        page.findViewById<View>(R.id.tvSearch).performClick()
        val dates = page.findViewById<RecyclerView>(R.id.rvDate)
        waitFor { rows<SiZhuDateModel>(dates).isNotEmpty() }
        val found = rows<SiZhuDateModel>(dates).map { it.formatDate }
        assertTrue(found.toString(), found.any { it.startsWith("1990-05-15 ") })
        for (d in found) {
            // formatDate is read by fixed positions as yyyy-MM-dd HH, so 1990-05-15 10… gives
            // 1990, 5, 15, 10 with minutes taken as 0. Every found date must give the same four
            // pillars.
            val ec = Solar.fromYmdHms(d.substring(0, 4).toInt(), d.substring(5, 7).toInt(), d.substring(8, 10).toInt(), d.substring(11, 13).toInt(), 0, 0).lunar.eightChar
            assertEquals(chart1990, listOf(ec.year, ec.month, ec.day, ec.time))
        }
        tapRow(dates, found.indexOfFirst { it.startsWith("1990-05-15 ") })
        // Only the intent is checked here, so it is read directly instead of building the chart
        // with started.
        val opened = shadowOf(page.application).nextStartedActivity
        assertEquals(ComposingStickDetailTabActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getStringExtra("key_solar_time")!!.startsWith("1990-05-15 "))

        // the free search is spent
        later()
        page.findViewById<View>(R.id.tvSearch).performClick()
        assertTrue(dialogTexts().contains("免费次数已用完，开通会员后可继续使用"))
    }

    private fun saveCase(user: String, name: String, time: String) {
        // Values are URL-encoded as UTF-8 so the Chinese case names and the space in the time
        // reach the server intact.
        val q = mapOf("appid" to "YOUR_APP_ID", "userId" to user, "isSaveCase" to "1", "solarTime" to time, "solarCalendar" to time,
            "caseName" to name, "sex" to "0").entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        // readText sends the GET and blocks until the reply, so both cases exist on the server
        // before the app lists them.
        URL("http://127.0.0.1:${server.port}/api/baZi/getBaZiPaiPan?$q").readText()
    }

    @Test
    fun synastryComparesTheTwoPickedCases() {
        signIn("tools-hepan")
        saveCase("tools-hepan", "甲", "1990-05-15 10:00")
        saveCase("tools-hepan", "乙", "1985-10-01 08:00")
        val rv = launchMain().findViewById<RecyclerView>(R.id.rvOtherTools)
        waitFor { rows<OtherToolsModel>(rv).any { it.id == 2 } }
        tapRow(rv, rows<OtherToolsModel>(rv).indexOfFirst { it.id == 2 })
        val page = started(SynastryChartCreateActivity::class.java)
        page.findViewById<View>(R.id.tvCreate).performClick()
        assertTrue(dialogTexts().contains("请先选择两个案例"))

        for ((slot, name) in listOf(R.id.tvCase1 to "甲", R.id.tvCase2 to "乙")) {
            page.findViewById<View>(slot).performClick()
            val pick = started(SelectComposingStickCaseActivity::class.java)
            val cases = pick.findViewById<RecyclerView>(R.id.rvCase)
            waitFor { rows<ComposingStickCaseModel>(cases).size == 2 }
            tapRow(cases, rows<ComposingStickCaseModel>(cases).indexOfFirst { it.caseName == name })
            pick.findViewById<View>(R.id.tvCommit).performClick()
            // Committing hands the chosen case back to the create page, which then shows its name
            // in that slot.
            assertEquals(name, page.findViewById<TextView>(slot).text.toString())
        }
        later()
        page.findViewById<View>(R.id.tvCreate).performClick()
        waitFor { page.findViewById<View>(R.id.viewResult).visibility == View.VISIBLE }
        waitFor { page.findViewById<RecyclerView>(R.id.rvDaYun1).childCount > 1 } // each 大运 in a row
        assertEquals(chart1990, rows<SCSiZhuModel>(page.findViewById(R.id.rvSiZhu1)).map { it.tianGan + it.diZhi })
        // The second chart's pillars are computed with the lunar library instead of being written
        // out by hand.
        val ec = Solar.fromYmdHms(1985, 10, 1, 8, 0, 0).lunar.eightChar
        assertEquals(listOf(ec.year, ec.month, ec.day, ec.time), rows<SCSiZhuModel>(page.findViewById(R.id.rvSiZhu2)).map { it.tianGan + it.diZhi })
    }
}
