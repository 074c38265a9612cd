/*
 * Checks the case screens: the 我的案例 list with groups, paging and search, the row menu, adding a
 * case, the case picker, group editing and the 名人案例 library. Test data goes straight into
 * server.store, through calls built with Req, and stored() reads it back to confirm what the app
 * saved. Every activity is built through open(), which keeps its controller, so closeScreens can
 * tear the screens down in reverse order after each test. Screens the app starts are taken from
 * the application's started-activity queue by next(), and CasesHost serves as the themed activity
 * that starts them or holds a fragment.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalnotec.stub.server.Req
import com.dalnotec.xcsrfh.sdewt.activity.CaseLibraryActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickCaseActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import org.greenrobot.eventbus.EventBus
import com.dalnotec.xcsrfh.sdewt.activity.SelectComposingStickCaseActivity
import com.dalnotec.xcsrfh.sdewt.activity.SynastryChartCreateActivity
import com.dalnotec.xcsrfh.sdewt.activity.TypeActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.flyco.tablayout.SegmentTabLayout
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Hosts one fragment, as the app's tab pages do. */
class CasesHost : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        // The theme is set before super.onCreate, so views inflated later use AppTheme.
        super.onCreate(savedInstanceState)
    }
}

class CasesTest : AppTestBase() {

    /**
     * The getter reads the application on each use, so it is always the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun group(user: String, name: String): Long =
        (((server.store.addGroup(Req("", mapOf("userId" to user, "groupName" to name))) as Map<*, *>)["object"] as List<*>)
            .last() as Map<*, *>)["id"] as Long

    private fun case(user: String, name: String, groupId: Long = 0, time: String = "1990-05-15 10:00") {
        // The case is saved (isSaveCase "1") into group 0, the default group, unless a group is
        // given, and the birth time defaults to 1990-05-15 10:00.
        server.store.paiPan(Req("", mapOf("userId" to user, "isSaveCase" to "1", "solarTime" to time, "caseName" to name, "groupId" to "$groupId")))
    }

    private fun stored(user: String): List<Map<*, *>> =
        ((server.store.cases(Req("", mapOf("userId" to user, "limit" to "100"))) as Map<*, *>)["data"] as List<*>).map { it as Map<*, *> }

    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun closeScreens() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    private fun host(f: Fragment? = null): CasesHost = open(CasesHost::class.java).also {
        // commitNow adds the fragment before host returns, so its view exists straight away.
        if (f != null) it.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
    }

    /** 我的案例, or the 名人案例 page of dynasty [tab], as the 我的 tab opens them. */
    private fun casePage(celebrities: Boolean = false, tab: Int = 0): View {
        CaseLibraryActivity.start(host(), celebrities)
        val page = next(CaseLibraryActivity::class.java)
        page.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page for tab.
        fun shown() = page.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$tab")?.view
        waitFor { shown() != null }
        return shown()!!
    }

    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        // The class name is checked before the activity is built, so a wrong screen fails here and
        // not later.
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    private fun rv(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).apply {
        // A fixed 1080 by 4000 px measure and layout makes the RecyclerView bind the rows that
        // fit, whether or not its window has been laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    private fun adapter(root: View, id: Int) = root.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>
    private fun row(root: View, id: Int, pos: Int): View {
        rv(root, id).scrollToPosition(pos)
        // The second call to rv() lays out again after the scroll, so the target row is bound
        // before its holder is read.
        return rv(root, id).findViewHolderForAdapterPosition(pos)!!.itemView
    }
    /**
     * Each row is scrolled to and bound one by one, so names also works on lists longer than the
     * 4000 px layout.
     */
    private fun names(root: View, id: Int) = (0 until adapter(root, id).data.size).map { row(root, id, it).findViewById<TextView>(R.id.tvCaseName).text.toString() }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun myCasesListGroupsPagesSearchesAndOpensACase() {
        signIn("u-list", vip = false)
        val family = group("u-list", "家人")
        (1..16).forEach { case("u-list", "案例$it") }
        case("u-list", "王五", family, "1984-03-10 12:00")
        val root = casePage()
        // 16 cases sit in the default group, but the first page holds 15.
        waitFor { adapter(root, R.id.rv_list).data.size == 15 }
        // The tab list is laid out so texts() can read both group names.
        rv(root, R.id.rv_tab)
        assertEquals(listOf("默认分组", "家人"), texts(root.findViewById(R.id.rv_tab)))
        failedPageKeepsTheRows(adapter(root, R.id.rv_list))
        // search by name within the group
        root.findViewById<EditText>(R.id.et_search).setText("案例1")
        root.findViewById<View>(R.id.btn_search).performClick()
        // "案例1" matches 案例1 and 案例10 to 案例16, which makes 8 rows.
        waitFor { adapter(root, R.id.rv_list).data.size == 8 }
        assertTrue(names(root, R.id.rv_list).all { it.startsWith("案例1") })
        // another group: its case, with the server's pillars
        row(root, R.id.rv_tab, 1).performClick()
        waitFor { names(root, R.id.rv_list) == listOf("王五") }
        // The row shows single characters of the pillars the server worked out for 1984-03-10
        // 12:00, among them 甲, 子, 丁 and 卯.
        assertTrue(texts(row(root, R.id.rv_list, 0)).containsAll(listOf("甲", "子", "丁", "卯")))
        row(root, R.id.rv_list, 0).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ComposingStickDetailTabActivity::class.java.name, intent.component!!.className)
        // -1 is returned only when the extra is missing, and then it cannot equal the stored id.
        assertEquals(stored("u-list").first { it["caseName"] == "王五" }["id"], intent.getLongExtra("KEY_IS_CASE_ID", -1))
        // another user signs in while 家人 shows: the list falls back to 默认分组 and loads its first page once
        fun signInWith16(user: String) {
            (1..16).forEach { case(user, "案例$it") }
            signIn(user, vip = false)
            waitFor { adapter(root, R.id.rv_list).data.size >= 15 }
            // The 500 ms pause gives a second first-page load time to land. If one did, the list
            // would hold more than 15 rows and the next assertion would fail.
            Thread.sleep(500)
            waitFor { !showing("正在加载") }
            assertEquals(15, adapter(root, R.id.rv_list).data.size)
        }
        group("u-list2", "朋友")
        // u-list2 has a second group, 朋友, so the tab list changes as well as the rows.
        signInWith16("u-list2")
        // likewise for a user with no groups at all
        row(root, R.id.rv_tab, 1).performClick()
        // The empty 朋友 group is selected before the switch to u-list3, who has no groups.
        waitFor { adapter(root, R.id.rv_list).data.isEmpty() }
        signInWith16("u-list3")
    }

    @Test
    fun loggedOutMyCasesAsksToLogIn() {
        UserManager.getInstance().logout()
        val root = casePage()
        // Signed out, the list shows only a row asking the user to log in.
        waitFor { texts(rv(root, R.id.rv_list)).contains("未登录，登录后可查看我的案例") }
        assertTrue(texts(root).contains("去登录"))
    }

    @Test
    fun caseMenuRenamesMovesDeletesAndOpensTabs() {
        signIn("u-menu", vip = false)
        val work = group("u-menu", "同事")
        case("u-menu", "李四")
        case("u-menu", "赵六")
        val root = casePage()
        waitFor { adapter(root, R.id.rv_list).data.size == 2 }
        // menu opens the row's more button and returns the dialog that shows.
        fun menu(pos: Int): Dialog { row(root, R.id.rv_list, pos).findViewById<View>(R.id.ivMore).performClick(); return dialog() }
        // rename: an empty name is refused, a new one stored and shown
        fun rename(name: String) {
            menu(0).click(R.id.tvRename)
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(alert).view as EditText).setText(name)
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        rename("  ")
        // A name made only of spaces is refused with a toast.
        assertEquals("请输入案例名称", ShadowToast.getTextOfLatestToast())
        rename("赵六六")
        waitFor { names(root, R.id.rv_list)[0] == "赵六六" }
        renameAndDeleteOffline { menu(0) }
        // The offline rename and delete leave the two stored names unchanged.
        assertEquals(setOf("李四", "赵六六"), stored("u-menu").map { it["caseName"] }.toSet())
        // report and notes tabs
        menu(0).click(R.id.tvReport)
        assertEquals(3, shadowOf(app).nextStartedActivity.getIntExtra("key_select_position", -1))
        menu(0).click(R.id.tvDuanShi)
        // 报告 opens the chart's tab 3 and 断事 its tab 4, both passed in key_select_position.
        assertEquals(4, shadowOf(app).nextStartedActivity.getIntExtra("key_select_position", -1))
        // move: the same group is refused, another one stored
        menu(0).click(R.id.tvRemoveGroup)
        val move = dialog()
        move.click(R.id.tvOk)
        // Confirming without choosing another group is refused.
        assertEquals("请选择其他分组", ShadowToast.getTextOfLatestToast())
        // Row 1 of the move dialog is 同事, the group created above.
        row(move.window!!.decorView, R.id.rvGroup, 1).performClick()
        move.click(R.id.tvOk)
        waitFor { names(root, R.id.rv_list) == listOf("李四") }
        // The case moves out of the default group's list, and the store now holds work as its
        // groupId.
        assertEquals(work, stored("u-menu").first { it["caseName"] == "赵六六" }["groupId"])
        // delete after confirming
        menu(0).click(R.id.tvDelete)
        dialog().click(R.id.tvRightBtn)
        waitFor { adapter(root, R.id.rv_list).data.isEmpty() }
        // Only the confirmed delete removes 李四 from the store.
        assertEquals(listOf("赵六六"), stored("u-menu").map { it["caseName"] })
    }

    @Test
    fun addCaseFromThePickerSavesItAndTheListShowsIt() {
        signIn("u-add", vip = false)
        val client = group("u-add", "客户")
        SelectComposingStickCaseActivity.start(host())
        val select = next(SelectComposingStickCaseActivity::class.java)
        waitFor { adapter(select.window.decorView, R.id.rv_tab).data.size == 2 }
        select.findViewById<View>(R.id.tvAddCase).performClick()
        val add = next(com.dalnotec.xcsrfh.sdewt.activity.AddComposingStickActivity::class.java)
        add.findViewById<EditText>(R.id.etName).setText("张三")
        // The add screen's type list holds 默认分组 and 客户, and row 1 picks 客户.
        waitFor { adapter(add.window.decorView, R.id.rv_type).data.size == 2 }
        row(add.window.decorView, R.id.rv_type, 1).performClick()
        add.findViewById<View>(R.id.tvSelectDate).performClick()
        val date = dialog()
        listOf(R.id.npYear to 1990, R.id.npMonth to 5, R.id.npDay to 15, R.id.npHour to 10, R.id.npMinute to 0).forEach { (id, v) ->
            date.findViewById<NumberPicker>(id).apply { value = (tag as List<*>).indexOf(v) }
        }
        // NumberPicker.setValue does not call the listener, so the year's change listener is
        // called by hand for the dialog to take up the new values.
        date.findViewById<NumberPicker>(R.id.npYear).let { shadowOf(it).onValueChangeListener.onValueChange(it, 0, it.value) }
        date.click(R.id.tvOk)
        assertEquals("1990年05月15日 10:00", add.findViewById<TextView>(R.id.tvSelectDate).text.toString())
        // an overseas birthplace (Singapore, 103.85°E): the server's true solar time moves the hour to 辰
        add.findViewById<View>(R.id.tvBirthAddress).performClick()
        val place = dialog()
        waitFor { place.findViewById<LinkageWheelLayout>(R.id.wheelLayout1).secondWheelView.currentItem != null }
        place.findViewById<SegmentTabLayout>(R.id.tabType).currentTab = 1
        place.click(R.id.tvOk)
        // The true solar time is 61 minutes earlier than the 10:00 entered, which is 08:59.
        waitFor { add.findViewById<TextView>(R.id.tvSolarTime).text.toString() == "真太阳时:1990-05-15 08:59" }
        add.findViewById<View>(R.id.tvFortuneTelling).performClick()
        waitFor { dialog().findViewById<View>(R.id.tvRightBtn) != null }
        dialog().click(R.id.tvRightBtn)
        // Confirming the chart dialog saves the case, shows 添加成功 and finishes the add screen.
        waitFor { ShadowToast.getTextOfLatestToast() == "添加成功" }
        assertTrue(add.isFinishing)
        // The case is stored in 客户, the group picked on the add screen.
        assertEquals(client, stored("u-add").single { it["caseName"] == "张三" }["groupId"])
        row(select.window.decorView, R.id.rv_tab, 1).performClick()
        waitFor { adapter(select.window.decorView, R.id.rvCase).data.size == 1 }
        val shown = row(select.window.decorView, R.id.rvCase, 0)
        val cell = { id: Int -> shown.findViewById<TextView>(id).text.toString() }
        assertEquals("张三", cell(R.id.tvCaseName))
        val pillars = listOf(R.id.tvTianGanValue2 to R.id.tvDiZhiValue2, R.id.tvTianGanValue3 to R.id.tvDiZhiValue3,
            R.id.tvTianGanValue4 to R.id.tvDiZhiValue4, R.id.tvTianGanValue5 to R.id.tvDiZhiValue5)
        // The hour pillar comes from 08:59 (辰), so on a 庚 day it is 庚辰; 10:00 would have given 辛巳.
        assertEquals("庚午 辛巳 庚辰 庚辰", pillars.joinToString(" ") { cell(it.first) + cell(it.second) })
    }

    @Test
    fun pickingACaseReturnsItToTheAskingScreen() {
        signIn("u-pick", vip = false)
        case("u-pick", "孙七")
        val synastry = open(SynastryChartCreateActivity::class.java)
        synastry.findViewById<View>(R.id.tvCase1).performClick()
        val select = next(SelectComposingStickCaseActivity::class.java)
        val root = select.window.decorView
        waitFor { adapter(root, R.id.rvCase).data.size == 1 }
        select.findViewById<View>(R.id.tvCommit).performClick()
        assertTrue(texts(dialog().window!!.decorView).contains("请先选择案例"))
        // Committing with no pick shows 请先选择案例 and keeps the picker open.
        assertFalse(select.isFinishing)
        row(root, R.id.rvCase, 0).performClick()
        // a case added to the group reloads the list, which drops the pick rather than moving it to another case
        case("u-pick", "周八")
        // This event makes the picker reload its list, which then holds both cases.
        EventBus.getDefault().post(EventBusBean(10009, 0L))
        waitFor { adapter(root, R.id.rvCase).data.size == 2 }
        Thread.sleep(450)
        select.findViewById<View>(R.id.tvCommit).performClick()
        // After the reload nothing is picked, so commit still does not finish the picker.
        assertFalse(select.isFinishing)
        // 孙七 is found by name, because the reloaded order may differ.
        row(root, R.id.rvCase, names(root, R.id.rvCase).indexOf("孙七")).performClick()
        Thread.sleep(450)
        select.findViewById<View>(R.id.tvCommit).performClick()
        assertTrue(select.isFinishing)
        // The synastry screen shows the returned case's name.
        assertEquals("孙七", synastry.findViewById<TextView>(R.id.tvCase1).text.toString())
    }

    @Test
    fun casePickerAndMyCasesScreenKeepTheirRowsWhenTheNetworkDrops() {
        signIn("u-pages", vip = false)
        (1..16).forEach { case("u-pages", "案例$it") }
        SelectComposingStickCaseActivity.start(host())
        failedPageKeepsTheRows(adapter(next(SelectComposingStickCaseActivity::class.java).window.decorView, R.id.rvCase))
        val root = open(ComposingStickCaseActivity::class.java).window.decorView
        failedPageKeepsTheRows(adapter(root, R.id.rvCase))
        renameAndDeleteOffline { row(root, R.id.rvCase, 0).findViewById<View>(R.id.ivMore).performClick(); dialog() }
        // The offline rename and delete leave all 16 rows in the list.
        assertEquals(16, adapter(root, R.id.rvCase).data.size)
    }

    @Test
    fun groupsAreAddedAndDeletedAndTheCasePickerFollows() {
        signIn("u-group", vip = false)
        SelectComposingStickCaseActivity.start(host())
        val select = next(SelectComposingStickCaseActivity::class.java)
        select.findViewById<View>(R.id.btn_edit).performClick()
        // The edit button opens TypeActivity, where groups are managed.
        val types = next(TypeActivity::class.java)
        val root = types.window.decorView
        types.findViewById<View>(R.id.btnAddType).performClick()
        val add = dialog()
        add.click(R.id.btn_sure)
        assertEquals("请输入新建分组名称", ShadowToast.getTextOfLatestToast())
        // An empty name is refused and the dialog stays open.
        assertTrue(add.isShowing)
        add.findViewById<EditText>(R.id.et).setText("客户")
        Thread.sleep(450)
        add.click(R.id.btn_sure)
        waitFor { adapter(root, R.id.rvType).data.size == 1 }
        assertEquals(listOf("客户"), texts(rv(root, R.id.rvType)))
        // The picker, still open below, updates its tabs to include the new group.
        waitFor { texts(rv(select.window.decorView, R.id.rv_tab)) == listOf("默认分组", "客户") }
        row(root, R.id.rvType, 0).performClick()
        dialog().click(R.id.btn_confirm)
        waitFor { adapter(root, R.id.rvType).data.isEmpty() }
        // After the confirmed delete, the server holds no groups for the user.
        assertNull((server.store.groups(Req("", mapOf("userId" to "u-group"))) as Map<*, *>)["object"].let { (it as List<*>).firstOrNull() })
        waitFor { texts(rv(select.window.decorView, R.id.rv_tab)) == listOf("默认分组") }
    }

    @Test
    fun celebrityLibraryIsForPaidUsersAndOpensTheChart() {
        fun tap(root: View) {
            val list = rv(root, R.id.rvBaZiLib)
            // A raw down and up at (50, 50) reach the list where rv()'s layout puts the first row,
            // in place of a performClick on the row.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 50f, 50f, 0)) }
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        FuncSwitchUtils.getSwitchValue()
        // The library page is used only once the server switch for it has loaded and turned on.
        waitFor { FuncSwitchUtils.isShowBaZiLibraryChild() }
        signIn("u-lib", vip = false)
        var root = casePage(celebrities = true, tab = 1)
        waitFor { adapter(root, R.id.rvBaZiLib).data.size == 2 }
        assertTrue(texts(row(root, R.id.rvBaZiLib, 0)).containsAll(listOf("朱元璋", "明朝", "皇帝")))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.viewVipUnlock2).visibility)
        tap(root)
        // A non-member sees the unlock overlay, and the tap starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        signIn("u-lib-vip")
        root = casePage(celebrities = true, tab = 2)
        waitFor { adapter(root, R.id.rvBaZiLib).data.size == 2 }
        assertEquals(View.GONE, root.findViewById<View>(R.id.viewVipUnlock2).visibility)
        tap(root)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ComposingStickDetailTabActivity::class.java.name, intent.component!!.className)
        assertEquals("5", intent.getStringExtra("key_id"))
        // For a member the first row of tab 2 opens the chart with key_id "5" and the name 弘历.
        assertEquals("弘历", intent.getStringExtra("key_case_name"))
    }
}
