/*
 * Each test starts and ends logged out, and the helpers drive the app through Robolectric as a
 * user would. They launch MainActivity and wait for its switches, take the activity the last
 * intent asked for, tap list rows, and find, read and click views inside the latest dialog. tapRow
 * and clickText idle the main looper after clicking, and started idles before reading the intent,
 * so work posted by a click has run before the next step.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.loepalzo.dieji.R
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Steps shared by the calendar and tool tests. */
abstract class ToolSteps : AppTestBase() {

    /**
     * UserManager is one shared instance, so logging out before and after each test keeps one
     * test's sign-in from leaking into the next.
     */
    @Before
    fun loggedOut() = UserManager.getInstance().logout()

    @After
    fun signOut() = UserManager.getInstance().logout()

    /** The app started as a user does; returns once the switches and the 排盘 page are loaded. */
    fun launchMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { FuncSwitchUtils.isShowFunc() && main.findViewById<View>(R.id.rvOtherTools) != null }
        return main
    }

    /** The activity the app started last, built and shown. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> started(cls: Class<T>): T {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // nextStartedActivity removes the intent it returns, so each call takes the next started
        // activity; a wrong or missing start fails here with both names shown.
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Taps row [pos] of a list as the user does. */
    fun tapRow(rv: RecyclerView, pos: Int) {
        // A row that is off screen has no view holder until the list lays it out, so scroll first
        // and wait until it is bound.
        rv.scrollToPosition(pos)
        waitFor { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun <T> rows(rv: RecyclerView): List<T> = @Suppress("UNCHECKED_CAST") (rv.adapter as BaseQuickAdapter<T, *>).data

    /**
     * Gives an empty list when no dialog was shown or the latest one is already dismissed.
     */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.let { texts(it.window!!.decorView) }.orEmpty()

    /** Turns the shown date picker to the date and confirms it. */
    fun pickDate(y: Int, m: Int, d: Int) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        find(root, DateWheelLayout::class.java)!!.setDefaultValue(DateEntity.target(y, m, d))
        clickText(root, "确定")
    }

    fun clickText(root: View, text: String) {
        // Searches depth-first for the first TextView whose whole text matches; buttons are
        // TextViews, so they match too.
        fun walk(v: View): View? = if (v is android.widget.TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        walk(root)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    fun Dialog?.shown() = this?.isShowing == true
}
