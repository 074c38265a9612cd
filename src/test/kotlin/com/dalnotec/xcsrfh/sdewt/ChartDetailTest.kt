/*
 * Robolectric tests that drive the chart detail screen's four tabs (基本信息, 基础排盘, 专业排盘 and 断事笔记) for
 * paid and unpaid signed-in users. They assert what each tab shows, and that choices made through
 * its dialogs are saved and come back when the stored case is reopened. open builds MainActivity,
 * passes a fixed 1990-05-15 10:00 birth to ComposingStickDetailTabActivity.start and builds the
 * detail activity from the intent MainActivity recorded, so every test starts from the same chart.
 * frag, tab and tapRow then reach into that activity's fragments, tab bar and lists. To reload a
 * saved case, its id is read from the CSBasicModel JSON stored by SpHelper and passed back to open
 * as caseId.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.fragment.CSMiddleInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSSeniorInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.CSSimpleInfoFragment
import com.dalnotec.xcsrfh.sdewt.fragment.NoteDuanShiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.NoteFragment
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.google.gson.Gson
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The chart detail tabs, on a chart opened the way the form opens it (ComposingStickDetailTabActivity.start). */
class ChartDetailTest : AppTestBase() {
    /**
     * Signs in, then opens the fixed chart; caseId stays -1 for a fresh chart, and a stored case
     * id reopens that case. It returns only once the 衰旺 value on the basic info tab has text, so
     * callers always see that tab loaded.
     */
    private fun open(user: String, vip: Boolean, caseId: Long = -1): ComposingStickDetailTabActivity {
        signIn(user, vip)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ComposingStickDetailTabActivity.start(main, 1, "1990年05月15日 10:00", "1990-05-15 10:00", "", "0", "0", 0,
            "李四", 0, caseId = caseId, groupId = 0)
        // The detail activity is built from the intent that start left on MainActivity's shadow,
        // so the extras it reads are exactly those passed to start.
        val d = Robolectric.buildActivity(ComposingStickDetailTabActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        waitFor { frag<CSSimpleInfoFragment>(d)?.view?.findViewById<TextView>(R.id.tvShuaiWangValue)?.text?.isNotEmpty() == true }
        return d
    }

    /**
     * Looks first among the activity's own fragments, then one level down among each fragment's
     * child fragments, which is where pages such as NoteDuanShiFragment inside NoteFragment are
     * found; yields null when neither level holds a T.
     */
    private inline fun <reified T : Fragment> frag(d: Activity): T? =
        (d as ComposingStickDetailTabActivity).supportFragmentManager.fragments.firstOrNull { it is T } as T?
            ?: d.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { it is T } as T?

    /** Taps the tab of the chart's tab bar that reads [title]. */
    private fun tab(d: Activity, title: String) {
        // Every child of tabLayout is cast to TextView, and first throws NoSuchElementException
        // when no tab reads title.
        val bar = d.findViewById<android.view.ViewGroup>(R.id.tabLayout)
        (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        // the frames that end the pager's scroll, which Robolectric does not draw
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        repeat(2) { d.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).computeScroll() }
        waitFor { true }
    }

    /** Taps the row of a list; pauses first, since lists drop taps within 500 ms of the last one. */
    private fun tapRow(rv: RecyclerView, pos: Int) {
        // 510 ms clears the 500 ms window, so back-to-back tapRow calls, as in the notes loop,
        // each register.
        Thread.sleep(510)
        rv.scrollToPosition(pos)
        // Scrolling first gets the row laid out; the holder is then awaited, and on failure the
        // message carries the list's diag snapshot.
        until({ diag(rv) }) { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        waitFor { true }
    }

    /**
     * Runs waitFor(done) at most twice and throws an AssertionError only when both attempts fail;
     * why is called only then, so the message shows the state after all the waiting.
     */
    private fun until(why: () -> String, done: () -> Boolean) {
        if (runCatching { waitFor(done) }.isFailure && runCatching { waitFor(done) }.isFailure) throw AssertionError(why())
    }

    /**
     * Every field is read through rv?, so a null list prints "null" throughout instead of
     * throwing; dlg names the newest dialog's class, which shows whether a dialog covers the list.
     */
    private fun diag(rv: RecyclerView?) = "rv=${rv?.javaClass?.simpleName} items=${rv?.adapter?.itemCount} kids=${rv?.childCount} " +
        "w=${rv?.width} h=${rv?.height} shown=${rv?.isShown} attached=${rv?.isAttachedToWindow} dlg=${ShadowDialog.getLatestDialog()?.javaClass?.name}"

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Gathers every text under the newest dialog's decor view; the !! throws if that dialog has no
     * window.
     */
    private fun latestDialogText(): List<String> = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun basicInfoShowsTheChartAndSavesTheChosenStrengthAndRemark() {
        val d = open("detail-u3", true)
        val v = frag<CSSimpleInfoFragment>(d)!!.requireView()
        waitFor { text(v, R.id.tvGoldValue).isNotEmpty() }
        assertEquals("阳历：1990年05月15日 10:00", text(v, R.id.tvSolarCalendar))
        assertEquals("胎元：壬申", text(v, R.id.tvTaiYuan))
        assertTrue(text(v, R.id.tvSolarTerms).contains("生于立夏后9天"))
        // Each of the five element values is cut at '%' and parsed, e.g. "35%" gives 35, so the
        // five shares must add to exactly 100.
        val pct = listOf(R.id.tvGoldValue, R.id.tvWoodValue, R.id.tvWaterValue, R.id.tvFireValue, R.id.tvEarthValue)
            .map { text(v, it).substringBefore('%').toInt() }
        assertEquals(100, pct.sum())
        assertTrue(text(v, R.id.tvDeLing1).isNotEmpty())
        assertTrue(text(v, R.id.tvChengGuContent).startsWith("重量"))

        // 衰旺 → 从强 through WuXingCustomizeDialog and WuXingConfirmDialog
        assertNotEquals("从强", text(v, R.id.tvShuaiWangValue))
        v.findViewById<View>(R.id.tvShuaiWangValue).performClick()
        // Row 5 of the list dialog is the choice expected to read 从强; the tap on tvConfirm below
        // applies it to the tab.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), 5)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        waitFor { text(v, R.id.tvShuaiWangValue) == "从强" }
        // the remark through ComposingDescInputDialog
        v.findViewById<View>(R.id.icon_composing_desc).performClick()
        val dlg = ShadowDialog.getLatestDialog()
        dlg.findViewById<EditText>(R.id.et_desc).setText("生于新加坡")
        dlg.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { text(v, R.id.tv_composing_desc) == "排盘备注：生于新加坡" }

        // the saved case, opened again, carries both
        val id = Gson().fromJson(SpHelper(d, "sp_name_cs_detail_data").getString("key_composing_stick_model", ""),
            CSBasicModel::class.java).baZiUserCase.id
        // The reopened chart loads the stored case, so the two assertions below read values that
        // came back from storage.
        val again = frag<CSSimpleInfoFragment>(open("detail-u3", true, id))!!.requireView()
        assertEquals("从强", text(again, R.id.tvShuaiWangValue))
        assertEquals("排盘备注：生于新加坡", text(again, R.id.tv_composing_desc))
    }

    @Test
    fun basicChartShowsPillarsQiongTongAndVernacularOnlyForPaidUsers() {
        val d = open("detail-u4", true)
        tab(d, "基础排盘")
        val v = frag<CSMiddleInfoFragment>(d)!!.requireView()
        val books = v.findViewById<RecyclerView>(R.id.rvQiongTongBaoJian)
        waitFor { books.childCount > 0 }
        val sw = v.findViewById<SwitchCompat>(R.id.switchVernacularChinese)
        // For a paid user the 白话 switch starts on and the first 穷通宝鉴 row shows its translation;
        // one tap hides it.
        assertTrue(sw.isChecked)
        assertTrue(books.getChildAt(0).findViewById<View>(R.id.tvTranslateContent).visibility == View.VISIBLE)
        sw.performClick()
        waitFor { true }
        assertFalse(books.getChildAt(0).findViewById<View>(R.id.tvTranslateContent).visibility == View.VISIBLE)

        val u = open("detail-u4b", false)
        tab(u, "基础排盘")
        val uv = frag<CSMiddleInfoFragment>(u)!!.requireView()
        val usw = uv.findViewById<SwitchCompat>(R.id.switchVernacularChinese)
        waitFor { uv.findViewById<RecyclerView>(R.id.rvQiongTongBaoJian).childCount > 0 }
        // For an unpaid user the same tap must leave the switch off.
        usw.performClick()
        waitFor { true }
        assertFalse(usw.isChecked)
    }

    @Test
    fun proChartWalksDaYunToLiuShiForPaidUserAndPromptsUnpaid() {
        val d = open("detail-u5", true)
        tab(d, "专业排盘")
        val v = frag<CSSeniorInfoFragment>(d)!!.requireView()
        val grid = v.findViewById<RecyclerView>(R.id.rvComposingStick1)
        // More than one 大运 column must be laid out before the walk below can tap row 2.
        until({ diag(v.findViewById(R.id.rvDaYun)) }) { v.findViewById<RecyclerView>(R.id.rvDaYun).childCount > 1 }
        // a 喜用神 row bound again keeps one spacing between its icons
        val gods = v.findViewById<RecyclerView>(R.id.rvLoveGod)
        until({ diag(gods) }) { gods.findViewHolderForAdapterPosition(0) != null }
        val god = gods.findViewHolderForAdapterPosition(0) as com.chad.library.adapter.base.viewholder.BaseViewHolder
        (gods.adapter as com.dalnotec.xcsrfh.sdewt.adapter.LoveGodAdapter).onBindViewHolder(god, 0)
        assertEquals(1, god.getView<RecyclerView>(R.id.rvLoveGodImg).itemDecorationCount)
        val steps = listOf(R.id.rvDaYun to "大运", R.id.rvLiuNian to "流年", R.id.rvLiuYue to "流月", R.id.rvLiuRi to "流日", R.id.rvLiuShi to "流时")
        // the newest column leads the grid, after the label column while fewer than nine
        fun head() = (0 until 2).map { grid.getChildAt(it) }.map { text(it, R.id.tvTitle1) + text(it, R.id.tvTianGan) + text(it, R.id.tvDiZhi) }
            .firstOrNull { h -> steps.any { h.startsWith(it.second) } }
        var age = text(v, R.id.tv_age)
        // The walk goes 大运, 流年, 流月, 流日, 流时 in order; tapping row 2 of each list is expected to
        // fill the next list and put that step's column at the head of the grid.
        for ((rv, title) in steps) {
            val list = v.findViewById<RecyclerView>(rv)
            waitFor { list.isShown && (list.adapter?.itemCount ?: 0) > 2 }
            tapRow(list, 2)
            until({ "$title: ${head()}" }) { head()?.startsWith(title) == true }
            // The age label must change on the 流年, 流月 and 流日 taps but is not checked for 大运 or 流时;
            // age is updated after each check, so each step is compared with the one before.
            if (title != "大运" && title != "流时") assertNotEquals(title, age, text(v, R.id.tv_age)).also { age = text(v, R.id.tv_age) }
        }

        val u = open("detail-u5b", false)
        tab(u, "专业排盘")
        val uv = frag<CSSeniorInfoFragment>(u)!!.requireView()
        waitFor { uv.findViewById<RecyclerView>(R.id.rvDaYun).childCount > 1 }
        tapRow(uv.findViewById(R.id.rvDaYun), 2)
        // An unpaid user who taps a 大运 row gets the membership prompt for 流月, 流日 and 流时.
        assertTrue(latestDialogText().any { it.contains("开通会员查看流月、流日、流时") })
    }

    @Test
    fun pagesShownWithNoStoredChartStayUp() {
        val host = Robolectric.buildActivity(CasesHost::class.java).setup().get()
        // With the stored chart removed, both fragments start with no chart to show.
        SpHelper(host, "sp_name_cs_detail_data").remove("key_composing_stick_model")
        // 断事笔记 shown at once, before its load ends, then saved; 基础排盘's name hidden and shown
        val notes = NoteDuanShiFragment()
        val middle = CSMiddleInfoFragment()
        // Both pages are added straight into CasesHost's content with commitNow, so their views
        // exist before the taps below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, notes).add(android.R.id.content, middle).commitNow()
        waitFor { true }
        notes.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Two taps on the name toggle hide the name and show it again; iconVisible1 must then be
        // selected.
        repeat(2) { middle.requireView().findViewById<View>(R.id.iconVisible1).performClick() }
        assertTrue(middle.requireView().findViewById<View>(R.id.iconVisible1).isSelected)
    }

    @Test
    fun notesPickFourValuesAndSaveThem() {
        val d = open("detail-u6", true)
        tab(d, "断事笔记")
        waitFor { frag<NoteFragment>(d)?.view != null }
        // Page 1 of the notes pager holds the 断事笔记 page; the wait below holds until its tv_sw has
        // been measured.
        frag<NoteFragment>(d)!!.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 1
        waitFor { frag<NoteDuanShiFragment>(d)?.view?.findViewById<View>(R.id.tv_sw)?.width ?: 0 > 0 }
        val v = frag<NoteDuanShiFragment>(d)!!.requireView()
        // Each pair is a field and the row tapped in its list dialog: row 3 gives 偏弱, row 9 gives
        // 七杀格, row 0 gives 金, and row 3 of the 忌 list gives 火, as checked next.
        for ((id, pos) in listOf(R.id.tv_sw to 3, R.id.tv_gj to 9, R.id.tv_xi to 0, R.id.tv_ji to 3)) {
            v.findViewById<View>(id).performClick()
            waitFor { true }
            tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.rv_list), pos)
        }
        assertEquals(listOf("偏弱", "七杀格", "金", "火"), listOf(R.id.tv_sw, R.id.tv_gj, R.id.tv_xi, R.id.tv_ji).map { text(v, it) })
        v.findViewById<EditText>(R.id.et_extra).setText("身弱财旺，宜印比")
        v.findViewById<View>(R.id.btn_save).performClick()
        waitFor { latestDialogText().contains("保存成功") }
        // 基本信息, whose view is gone while 断事笔记 shows, follows through event 100012
        assertEquals(null, frag<CSSimpleInfoFragment>(d)?.view)
        tab(d, "基本信息")
        waitFor { frag<CSSimpleInfoFragment>(d)?.view?.let { text(it, R.id.tvShuaiWangValue) } == "偏弱" }

        val id = Gson().fromJson(SpHelper(d, "sp_name_cs_detail_data").getString("key_composing_stick_model", ""),
            CSBasicModel::class.java).baZiUserCase.id
        // Reopening the saved case must bring back both the chosen 格局 and the extra note text.
        val again = open("detail-u6", true, id)
        tab(again, "断事笔记")
        waitFor { frag<NoteDuanShiFragment>(again)?.view?.findViewById<TextView>(R.id.tv_sw)?.text?.isNotEmpty() == true }
        val av = frag<NoteDuanShiFragment>(again)!!.requireView()
        assertEquals("七杀格", text(av, R.id.tv_gj))
        assertEquals("身弱财旺，宜印比", text(av, R.id.et_extra))
    }
}
