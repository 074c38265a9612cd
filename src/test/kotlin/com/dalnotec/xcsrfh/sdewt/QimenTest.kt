/*
 * Tests the 奇门 flow in two steps. First, the page inside MainActivity collects a name, a 起局 way
 * and, for 自选局, a 局; only then does it start QimenActivity with these as extras. Second, the chart
 * screen fills its pillars, 节气, 局 and palaces. Dialogs are driven directly through their wheels
 * and OK buttons, and started screens are read from the application's queue of started intents.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.activity.QimenActivity
import com.dalnotec.xcsrfh.sdewt.adapter.QimenAdapter
import com.dalnotec.xcsrfh.sdewt.dialog.QiJuWayDialog
import com.dalnotec.xcsrfh.sdewt.dialog.YinYangDunDialog
import com.dalnotec.xcsrfh.sdewt.fragment.QiMenDunJiaFragment
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class QimenTest : AppTestBase() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun text(a: QimenActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * True only when the latest dialog has a view whose text contains the phrase. With no dialog
     * at all the result is false.
     */
    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).any { t -> t.contains(text) } } == true

    @Test
    fun pageChoosesWayAndJuThenOpensTheChartWithThem() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The 奇门 page is a child fragment of MainActivity's fragments, so the search goes one
        // level down into each child fragment manager.
        val pages = { main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments } }
        waitFor { pages().any { it is QiMenDunJiaFragment && it.view != null } }
        val page = pages()
            .filterIsInstance<QiMenDunJiaFragment>().first().requireView()
        page.findViewById<View>(R.id.tvStart).performClick()
        // With nothing filled in, start launches no screen.
        assertNull(shadowOf(app).nextStartedActivity)

        page.findViewById<View>(R.id.tvQiJuWay).performClick()
        val way = ShadowDialog.getLatestDialog() as QiJuWayDialog
        // Setting the wheel's default value selects 自选局 before OK reads it. The choice then shows
        // in the way label and brings up the 局 field.
        way.findViewById<OptionWheelLayout>(R.id.wheel).setDefaultValue(QiJuWayDialog.ziXuanJu)
        way.findViewById<View>(R.id.tvOk).performClick()
        assertEquals("起局方式：自选局", page.findViewById<TextView>(R.id.tvQiJuWay).text.toString())
        val dunJu = page.findViewById<TextView>(R.id.tvDunJu)
        assertEquals(View.VISIBLE, dunJu.visibility)

        page.findViewById<EditText>(R.id.etName).setText("出行")
        Thread.sleep(450)
        page.findViewById<View>(R.id.tvStart).performClick()
        // A name alone is not enough for 自选局.
        assertNull(shadowOf(app).nextStartedActivity) // 局 not chosen yet

        dunJu.performClick()
        val ju = ShadowDialog.getLatestDialog() as YinYangDunDialog
        // The second tab hides the first wheel and leaves the 局 choice on wheel2.
        ju.findViewById<ViewGroup>(R.id.tabType).getChildAt(1).performClick()
        assertEquals(View.GONE, ju.findViewById<View>(R.id.wheel1).visibility)
        ju.findViewById<OptionWheelLayout>(R.id.wheel2).setDefaultValue("阴遁三局")
        ju.findViewById<View>(R.id.tvOk).performClick()
        assertEquals("阴遁三局", dunJu.text.toString())

        Thread.sleep(450)
        page.findViewById<View>(R.id.tvStart).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QimenActivity::class.java.name, intent.component!!.className)
        assertEquals("出行", intent.getStringExtra("caseName"))
        // 自选局 is sent as method 2. The test does not fix solarTime, so only its yyyy-MM-dd HH:mm
        // shape is checked.
        assertEquals(2, intent.getIntExtra("qiJuMethod", 0))
        assertTrue(intent.getStringExtra("solarTime")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))

        // The chart is set by the chosen 局 (阴遁三局: 戊 in palace 3, the 仪 running backwards), whatever the time.
        val a = Robolectric.buildActivity(QimenActivity::class.java, intent).setup().get()
        // "--" and the empty string are both treated as not yet filled, so the wait lasts until a
        // real 局 arrives.
        waitFor { text(a, R.id.tvJuShu) != "--" && text(a, R.id.tvJuShu).isNotEmpty() }
        assertEquals("自选局", text(a, R.id.tv_way))
        assertEquals("阴遁三局", text(a, R.id.tvJuShu))
        val adapter = a.findViewById<RecyclerView>(R.id.rv_list).adapter as QimenAdapter
        // diPan is read across the adapter's rows in order, one character per row.
        assertEquals("乙辛己戊丙癸壬庚丁", adapter.data.joinToString("") { it.diPan })
    }

    @Test
    fun chartShowsTheServersAnswerAndPrevNextAreGatedByUseCount() {
        // The feature switches are requested and awaited before the chart opens, so the gate on
        // prev and next sees them.
        FuncSwitchUtils.getSwitchValue()
        waitFor { FuncSwitchUtils.isShowFunc() }
        // Opens the chart for 1990-05-15 10:00 with way 0, which the screen shows as 拆补.
        QimenActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "出行", "1990-05-15 10:00", 0, true, 1, "")
        val a = Robolectric.buildActivity(QimenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { text(a, R.id.tvJieQi) != "--" && text(a, R.id.tvJieQi).isNotEmpty() }
        assertEquals("出行", text(a, R.id.tv_name))
        assertEquals("拆补", text(a, R.id.tv_way))
        assertEquals("1990年05月15日 10:00", text(a, R.id.tv_time))
        // The pillars are read as year, month, day and hour stems, then the same four branches.
        // This gives 庚午 for the year, 辛巳 for the month, 庚辰 for the day and 辛巳 for the hour.
        assertEquals(listOf("庚", "辛", "庚", "辛", "午", "巳", "辰", "巳"),
            listOf(R.id.tvTianGanYear, R.id.tvTianGanMonth, R.id.tvTianGanDay, R.id.tvTianGanHour,
                R.id.tvDiZhiYear, R.id.tvDiZhiMonth, R.id.tvDiZhiDay, R.id.tvDiZhiHour).map { text(a, it) })
        assertTrue(text(a, R.id.tvJieQi).startsWith("立夏"))
        assertTrue(text(a, R.id.tvJuShu).startsWith("阳遁"))
        // Nine rows, one for each palace.
        assertEquals(9, a.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)

        // The free use is spent on this chart: the next 时辰 is locked for a guest.
        a.findViewById<View>(R.id.btn_next).performClick()
        waitFor { dialogShows("免费次数已用完") }
        // After the refusal the chart keeps its original time.
        assertEquals("1990年05月15日 10:00", text(a, R.id.tv_time))

        val id = "qimen-vip-1"
        // After sign-in, the same button moves the chart one 时辰 forward, from 10:00 to 12:00, and
        // the hour pillar goes from 辛巳 to 壬午. btn_last then brings back 10:00 with 辛.
        signIn(id)
        Thread.sleep(450)
        a.findViewById<View>(R.id.btn_next).performClick()
        waitFor { text(a, R.id.tv_time) == "1990年05月15日 12:00" }
        waitFor { text(a, R.id.tvTianGanHour) == "壬" && text(a, R.id.tvDiZhiHour) == "午" }
        Thread.sleep(450)
        a.findViewById<View>(R.id.btn_last).performClick()
        waitFor { text(a, R.id.tv_time) == "1990年05月15日 10:00" && text(a, R.id.tvTianGanHour) == "辛" }
    }
}
