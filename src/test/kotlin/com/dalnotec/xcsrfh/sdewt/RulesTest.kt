/*
 * Checks the app's rule helpers and two UI pieces under Robolectric against fixed expected values.
 * It covers the stem, branch and element lookups of AlmanacUtil, the season strengths and bone
 * weight of DeLingUtils, and the function gates of FuncSwitchUtils before and after signIn. It
 * also covers the click throttle that opens InstallGuideActivity and how QimenAdapter colours and
 * marks nine palaces. The gate test logs out again before it ends, and the throttle test moves the
 * last click time back through ClickUtils rather than sleeping past the window.
 */
package com.dalnotec.xcsrfh.sdewt

import android.view.ContextThemeWrapper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import org.robolectric.Robolectric
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalnotec.xcsrfh.sdewt.activity.InstallGuideActivity
import com.dalnotec.xcsrfh.sdewt.adapter.QimenAdapter
import com.dalnotec.xcsrfh.sdewt.entity.DunjiaVosModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.app.Application
import android.graphics.drawable.ColorDrawable

class RulesTest : AppTestBase() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Test
    fun almanacTablesAndConversions() {
        assertEquals(listOf(1, 10, 15, 20, 25, 30), listOf("初一", "初十", "十五", "二十", "廿五", "三十").map(AlmanacUtil::lunarDayToNumber))
        // A lunar month has at most 30 days, so 三十一 must throw rather than map to a number;
        // runCatching turns the throw into a failed Result.
        assertTrue(runCatching { AlmanacUtil.lunarDayToNumber("三十一") }.isFailure)
        // Five stems then five branches are mapped one character at a time: 乙 木, 丁 火, 己 土, 辛 金, 癸
        // 水, and 寅 午 丑 酉 亥 repeat that order, so stemToElement must accept branches as well as
        // stems.
        assertEquals(listOf("木", "火", "土", "金", "水", "木", "火", "土", "金", "水"),
            "乙丁己辛癸寅午丑酉亥".map { AlmanacUtil.stemToElement(it.toString()) })
        assertEquals(R.color.color_fire, AlmanacUtil.stemColor("丙"))
        assertEquals(R.color.color_water, AlmanacUtil.stemColor("子"))
        assertEquals(R.color.color_gold, AlmanacUtil.elementColor("金"))
        assertEquals(R.color.black, AlmanacUtil.elementColor("乙"))
        assertEquals(R.mipmap.icon_wood, AlmanacUtil.elementIcon("卯"))
        assertEquals(R.mipmap.icon_glod, AlmanacUtil.elementIcon("申"))
        assertEquals("午时", AlmanacUtil.shiChenNames[6])
        assertEquals(listOf(0, 1), listOf("男", "女").map(AlmanacUtil::sexToIndex))
        assertEquals("女", AlmanacUtil.indexToSex(AlmanacUtil.sexToIndex("女")))
    }

    @Test
    fun deLingSeasonsAndBoneWeight() {
        // Each string lists 旺, 相, 休, 囚 and 死 in that order: the season's element is 旺, what it
        // produces is 相, what produces it is 休, what controls it is 囚 and what it controls is 死.
        // For 寅 that gives 木, 火, 水, 金, 土.
        assertEquals("木旺；火相；水休；金囚；土死", DeLingUtils.getDeLing("寅"))
        assertEquals("金旺；水相；土休；火囚；木死", DeLingUtils.getDeLing("酉"))
        assertEquals("土旺；金相；火休；木囚；水死", DeLingUtils.getDeLing("未"))
        // 甲子年 正月 初一 子时: 1.2 + 0.6 + 0.5 + 1.6 = 3两9钱
        assertEquals("3两9钱", DeLingUtils.getChengGuInfo("甲子", "正月", "初一", "子", false)["zhong"])
        // 庚午年 四月 廿二 巳时: 0.9 + 0.9 + 0.9 + 1.6 = 4两3钱
        val info = DeLingUtils.getChengGuInfo("庚午", "四月", "廿二", "巳", true)
        assertEquals("4两3钱", info["zhong"])
        assertTrue(info["desc"]!!.startsWith("为人心性最聪明"))
        // A month name that is not in the table gives an empty weight rather than an exception.
        assertEquals("", DeLingUtils.getChengGuInfo("庚午", "*", "廿二", "巳", true)["zhong"])
    }

    @Test
    fun funcUseCountsAndGatesFollowServerSwitchAndLogin() {
        // getSwitchValue starts loading the server switches, and the gates below only mean
        // something once isShowFunc reports them loaded.
        FuncSwitchUtils.getSwitchValue()
        waitFor { FuncSwitchUtils.isShowFunc() }
        // Logged out: one free use per function, counted per name.
        assertTrue(FuncSwitchUtils.canUseFunc("rulesA"))
        FuncSwitchUtils.recordFuncUse("rulesA")
        assertFalse(FuncSwitchUtils.canUseFunc("rulesA"))
        assertTrue(FuncSwitchUtils.canUseFunc("rulesB"))
        // The logged-out check allows (2, 3) and refuses (3, 3), so it passes only while the first
        // argument is below the second.
        assertTrue(FuncSwitchUtils.canUseByCount(2, 3))
        assertFalse(FuncSwitchUtils.canUseByCount(3, 3))
        // Logged in as a paid user: gates open and uses are not counted.
        val id = "rules-vip-1"
        signIn(id)
        assertTrue(FuncSwitchUtils.canUseFunc("rulesA"))
        assertTrue(FuncSwitchUtils.canUseByCount(3, 3))
        FuncSwitchUtils.recordFuncUse("rulesB")
        waitFor { true }
        assertTrue(UserManager.getInstance().isLogin())
        UserManager.getInstance().logout()
        // rulesB was used while signed in, which is not counted, so it still has its free use
        // after logging out.
        assertTrue(FuncSwitchUtils.canUseFunc("rulesB"))
    }

    @Test
    fun clickThrottleIgnoresSecondClickWithinWindow() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val link = TextView(host)
        link.setOnClickListener(AlmanacUtil.UpdateViewSetup.NotInstallClickListener(link, 400, host))
        link.performClick()
        link.performClick()
        val app = shadowOf(app)
        // nextStartedActivity removes the intent it returns, so the first read gets the one start
        // and the null that follows shows the second click started nothing.
        assertEquals(InstallGuideActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertNull(app.nextStartedActivity)
        // Once the window has passed, the next click counts again.
        ClickUtils.setLastClickTime(link, System.currentTimeMillis() - 500)
        link.performClick()
        assertEquals(InstallGuideActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // After 600 ms, the first isFastClick() with no view reports a slow click and the
        // immediate second call reports a fast one, so each call records its own time.
        Thread.sleep(600)
        assertFalse(ClickUtils.isFastClick())
        assertTrue(ClickUtils.isFastClick())
    }

    @Test
    fun qimenAdapterBindsPalacesWithZhiFuZhiShiAndMaXing() {
        // The nine cells are in grid order: cell 2 has the 天心 star, cell 7 the 开门 door and cell 4
        // the 马星 flag, matching the zhiFu and zhiShi set below. So rows 1, 6 and 3 are the ones
        // expected to differ.
        val cells = (1..9).map { DunjiaVosModel().apply {
            baShen = "神$it"; jiuXing = if (it == 2) "天心" else "星$it"; tianPan = "天$it"; baMeng = if (it == 7) "开门" else "门$it"
            diPan = "地$it"; isMaXing = if (it == 4) 1 else 0 } }
        val adapter = QimenAdapter()
        adapter.setLayoutMode(1)
        adapter.setZhiFu("天心")
        adapter.setZhiShi("开门")
        adapter.setNewInstance(cells.toMutableList())
        val parent = RecyclerView(ContextThemeWrapper(app, R.style.AppTheme))
        parent.layoutManager = GridLayoutManager(parent.context, 3)
        parent.adapter = adapter
        val rows = (0 until 9).map { i ->
            (adapter.createViewHolder(parent, adapter.getItemViewType(i)) as BaseViewHolder).also { adapter.bindViewHolder(it, i) }
        }
        val blue = ContextCompat.getColor(app, R.color.color_066CE8)
        val plain = ContextCompat.getColor(app, R.color.black444)
        assertEquals(listOf("神1", "星1", "天1", "门1", "地1"),
            listOf(R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5).map { rows[0].getView<TextView>(it).text.toString() })
        assertEquals(listOf(plain, blue, plain), (0..2).map { rows[it].getView<TextView>(R.id.tv_2).currentTextColor })
        assertEquals(blue, rows[6].getView<TextView>(R.id.tv_4).currentTextColor)
        assertEquals(plain, rows[5].getView<TextView>(R.id.tv_4).currentTextColor)
        assertEquals((0 until 9).map { if (it == 3) View.VISIBLE else View.GONE }, rows.map { it.getView<View>(R.id.icon).visibility })
        val grey = ContextCompat.getColor(app, R.color.color_F5F5F5)
        assertEquals(listOf(0, 3, 6, 7), rows.indices.filter { (rows[it].getView<View>(R.id.cl).background as ColorDrawable).color == grey })
    }
}
