/*
 * Robolectric tests of the birth form on MainActivity: a name, a date picked through
 * DateTimeSelectDialog and a birthplace abroad are cast, and the four pillars in the detail
 * screen's grid are checked. main, pickDate, click and cast drive the form's dialogs in the order
 * the form uses them: date, then place, then 排盘, its tip dialog and, for a birth near midnight,
 * the 子时 choice. Today's expected pillars come from the lunar library's Solar to lunar to
 * eightChar chain, using the current hour. A second test checks that 排盘 is refused when signed
 * out, or when signed in with no date.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.entity.CSDefaultTimeModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.loepalzo.dieji.R
import com.nlf.calendar.Solar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

class ChartTest : AppTestBase() {
    private fun main(): Activity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Returns only once the 排盘 button is shown, so the form is usable.
        waitFor { a.findViewById<TextView>(R.id.tvFortuneTelling)?.isShown == true }
        return a
    }

    private fun click(root: View, text: String) {
        // A depth-first search that returns the first shown TextView whose text matches exactly;
        // the !! below throws when none matches.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(root)!!.performClick()
        waitFor { true }
    }

    @Suppress("UNCHECKED_CAST")
    private fun pick(d: Dialog, id: Int, value: Int) {
        val np = d.findViewById<NumberPicker>(id)
        // The picker's tag holds the values it displays, so the wanted value is turned into its
        // index; a value that is not listed gives index -1.
        np.value = (np.tag as List<Int>).indexOf(value)
        // Setting value in code does not fire the change listener, so the listener is called by
        // hand, with old value 0, so the dialog sees the pick.
        shadowOf(np).onValueChangeListener.onValueChange(np, 0, np.value)
    }

    /** Fills the form's date through DateTimeSelectDialog (公历). */
    private fun pickDate(a: Activity, y: Int, m: Int, d: Int, h: Int, min: Int) {
        a.findViewById<View>(R.id.tvSelectDate).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.npYear) != null }
        val dlg = ShadowDialog.getLatestDialog()
        pick(dlg, R.id.npYear, y); pick(dlg, R.id.npMonth, m); pick(dlg, R.id.npDay, d)
        pick(dlg, R.id.npHour, h); pick(dlg, R.id.npMinute, min)
        dlg.findViewById<View>(R.id.tvOk).performClick()
        waitFor { !dlg.isShowing }
    }

    /** Taps 排盘, passes the one-time tip and returns the detail screen the form started. */
    private fun cast(a: Activity, ziShi: String? = null): ComposingStickDetailTabActivity {
        a.findViewById<View>(R.id.tvFortuneTelling).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The safe call means nothing is tapped when the newest dialog has no tvRightBtn.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRightBtn)?.performClick()
        if (ziShi != null) {
            waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCommit) != null }
            val dlg = ShadowDialog.getLatestDialog()
            // "晚" picks 晚子时, and any other non-null value picks 早子时.
            dlg.findViewById<View>(if (ziShi == "晚") R.id.viewWanZiShi else R.id.viewZaoZiShi).performClick()
            dlg.findViewById<View>(R.id.tvCommit).performClick()
        }
        // The started activity is read from the application's shadow and must be the detail
        // screen.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ComposingStickDetailTabActivity::class.java.name, intent.component!!.className)
        val d = Robolectric.buildActivity(ComposingStickDetailTabActivity::class.java, intent).setup().get()
        // More than four grid children means the header column plus the four pillars are laid out.
        waitFor { d.findViewById<RecyclerView>(R.id.rvComposingStick1)?.childCount ?: 0 > 4 }
        return d
    }

    /** The four pillars the 基础排盘 grid shows, header skipped. */
    private fun pillars(d: Activity): List<String> {
        val rv = d.findViewById<RecyclerView>(R.id.rvComposingStick1)
        // Index 0 is the header and is skipped; each entry joins stem and branch, e.g. "庚午".
        return (1 until rv.childCount).map { i ->
            val c = rv.getChildAt(i)
            c.findViewById<TextView>(R.id.tvTianGan).text.toString() + c.findViewById<TextView>(R.id.tvDiZhi).text
        }
    }

    @Test
    fun formCastsTwoBirthsIntoTwoCorrectChartsWithTrueSolarTime() {
        signIn("chart-u1")
        val a = main()
        // today's pillars and the banner on the same page
        val c = Calendar.getInstance()
        val now = Solar.fromYmdHms(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH], c[Calendar.HOUR_OF_DAY], 0, 0).lunar.eightChar
        waitFor { a.findViewById<TextView>(R.id.tvCellSiZhuDay).text.isNotEmpty() }
        assertEquals(now.day + "日", a.findViewById<TextView>(R.id.tvCellSiZhuDay).text.toString())
        assertEquals(now.year + "年", a.findViewById<TextView>(R.id.tvCellSiZhuYear).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.tvAppTips).text.isNotBlank())

        a.findViewById<TextView>(R.id.etName).text = "张三"
        pickDate(a, 1990, 5, 15, 10, 0)
        assertEquals("1990年05月15日 10:00", a.findViewById<TextView>(R.id.tvSelectDate).text.toString())
        // birthplace abroad: Singapore, 103.85°E in GMT+8 → about an hour earlier by the sun
        a.findViewById<View>(R.id.tvBirthAddress).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tabType) != null }
        val addr = ShadowDialog.getLatestDialog()
        click(addr.window!!.decorView, "国外")
        addr.findViewById<View>(R.id.tvOk).performClick()
        // Singapore at 103.85°E keeps GMT+8 (120°E) time, so 10:00 becomes 08:59, 61 minutes
        // earlier.
        waitFor { a.findViewById<TextView>(R.id.tvSolarTime).text.toString() == "真太阳时:1990-05-15 08:59" }
        val d1 = cast(a)
        // Year, month, day and hour pillars of 1990-05-15, by true solar time.
        assertEquals(listOf("庚午", "辛巳", "庚辰", "庚辰"), pillars(d1))
        assertTrue(texts(d1.window.decorView).contains("张三"))

        // 00:40 in Singapore is 23:31 the day before by the sun: the 子时 choice, 晚子时 keeps that day's pillar
        pickDate(a, 2000, 1, 2, 0, 40)
        // 00:40 on 2000-01-02 moves back 69 minutes to 23:31 on January 1, which falls in the 子时
        // hour and brings up the 子时 choice.
        waitFor { a.findViewById<TextView>(R.id.tvSolarTime).text.toString() == "真太阳时:2000-01-01 23:31" }
        val d2 = cast(a, "晚")
        // With 晚子时 the day stays 戊午 of January 1, while the hour pillar is 甲子.
        assertEquals(listOf("己卯", "丙子", "戊午", "甲子"), pillars(d2))
    }

    @Test
    fun castIsRefusedWithoutLoginOrDate() {
        // While signed out, 排盘 must start LoginIndexActivity instead of casting.
        UserManager.getInstance().logout()
        val a = main()
        a.findViewById<View>(R.id.tvFortuneTelling).performClick()
        waitFor { true }
        assertEquals(LoginIndexActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        // a stored default birth time with no date: nothing to cast from
        signIn("chart-u2")
        CSDefaultTimeModel(defaultType = 0).save()
        SpHelper(a, "sp_name_constant").putBoolean("key_game_tips_pai_pan", false)
        val b = main()
        // The stored default time has no date, so the form's date field stays empty.
        assertEquals("", b.findViewById<TextView>(R.id.tvSelectDate).text.toString())
        b.findViewById<View>(R.id.tvFortuneTelling).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请选择日期或者四柱", ShadowToast.getTextOfLatestToast())
        // The toast is the only response; no activity is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
