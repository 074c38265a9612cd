/*
 * Starts MainActivity under Robolectric and checks the first screen it shows. Once the tab bar
 * reaches three tabs, the feature switch must be on and the tabs must read 排盘, 学堂 and 我的 in that
 * order. The pager must also sit on page 0 with the name field shown.
 */
package com.dalnotec.xcsrfh.sdewt

import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTestBase() {

    @Test
    fun startLoadsSwitchesThenShowsThreeTabsAndTheChartForm() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<QMUITabSegment>(R.id.tabs)
        // The tabs are filled in after setup, so the test polls for the count before it reads the
        // switch or the titles.
        waitFor { tabs.tabCount == 3 }
        assertTrue(FuncSwitchUtils.isShowFunc())
        assertEquals(listOf("排盘", "学堂", "我的"), (0 until 3).map { tabs.getTab(it).text.toString() })
        // The 排盘 page opens on its checked first tab, the chart form of ComposingStickFragment.
        waitFor { activity.findViewById<TextView>(R.id.tvFortuneTelling)?.isShown == true }
        assertEquals(0, activity.findViewById<QMUIViewPager>(R.id.viewPager).currentItem)
        assertTrue(activity.findViewById<TextView>(R.id.etName).isShown)
    }
}
