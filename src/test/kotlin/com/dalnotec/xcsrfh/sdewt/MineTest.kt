/*
 * Drives the 我的 tab and the screens it leads to: menu rows, sign-in and sign-out, the VIP expiry
 * check, the VIP centre's goods and purchase, rule switches kept in preferences, settings,
 * feedback and the update check. Taps go through tap(), which waits out the fast-click window and
 * then drains the main looper. Screens the app starts are read back with opened(), which pops the
 * next started intent, checks its target class and builds that activity from it. Each expected
 * launch must therefore be consumed in the order the app makes it.
 */
package com.dalnotec.xcsrfh.sdewt

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.stub.server.StubServer
import com.dalnotec.stub.signin.SignInStandIn
import com.dalnotec.xcsrfh.sdewt.activity.AboutUsActivity
import com.dalnotec.xcsrfh.sdewt.activity.FeedbackCenterActivity
import com.dalnotec.xcsrfh.sdewt.activity.InstallGuideActivity
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.activity.CaseLibraryActivity
import com.dalnotec.xcsrfh.sdewt.activity.MySettingActivity
import com.dalnotec.xcsrfh.sdewt.activity.PrivacyActivity
import com.dalnotec.xcsrfh.sdewt.activity.RuleSwitchActivity
import com.dalnotec.xcsrfh.sdewt.adapter.FeedbackHistoryAdapter
import com.dalnotec.xcsrfh.sdewt.dialog.BuyExitTipsDialog
import com.dalnotec.xcsrfh.sdewt.dialog.BuyProtocolTipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.CommonTipsDialog
import com.dalnotec.xcsrfh.sdewt.dialog.VipExpireDialog
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.MineFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.UserActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class MineTest : AppTestBase() {

    /**
     * A getter rather than a stored value, so each access reads the application Robolectric holds
     * for the running test and casts it to App.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App
    /**
     * Also a getter, so every read goes through UserManager.getInstance() instead of keeping one
     * instance in the test.
     */
    private val users get() = UserManager.getInstance()
    /**
     * A bare Activity that serves only as the context for the start() helpers. It is built lazily
     * on first use, once per test instance.
     */
    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Runs both before and after each test. Sign-in state, the VIP dialog flag and any newer
     * version set on StubServer are therefore reset on both sides of every test.
     */
    @Before
    @After
    fun signedOut() {
        users.logout()
        FuncSwitchUtils.setVipDialogShowing(false)
        StubServer.setNewerVersion(null)
    }

    /** The screen the app started last, built the way the system would. */
    private fun <T : Activity> opened(type: Class<T>): T {
        // Robolectric hands out started intents as a queue. Skipping a launch, or reading one
        // twice, makes the class check below compare against the wrong intent.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // The activity is built from the very intent the app sent, so extras such as type,
        // celebrities or toVip can be read back through its intent.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A tap after the app's fast-click window. */
    private fun tap(view: View) {
        // Sleeps past the window before every click, so back-to-back taps in one test are all
        // delivered. The looper is then idled so that work posted by the click has run before the
        // test checks anything.
        Thread.sleep(510)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tapRow(rv: RecyclerView, position: Int) {
        // A RecyclerView binds holders only for rows it has laid out. Scrolling first, then
        // waiting for the holder, makes sure the row's itemView exists before it is tapped.
        rv.scrollToPosition(position)
        waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        tap(rv.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /**
     * Robolectric's most recently shown dialog, which is returned even if it has since been
     * dismissed.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Only dialogs still showing count; each one is searched through its decor view, so text from
     * a closed tip is not matched.
     */
    private fun shownTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /**
     * Builds a fresh MainActivity on every call and waits for its MineFragment to have a view,
     * since the fragment is added after setup. The first match is returned.
     */
    private fun mine(): MineFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().first()
    }


    @Test
    fun mineEntriesOpenTheirScreensAndSignInShowsTheUser() {
        val mine = mine()
        val root = mine.requireView()
        // The signed-out header shows 点击登录 and 未登录; the remaining strings are row labels, which
        // pins rows 0 to 4 before they are tapped.
        assertTrue(texts(root).containsAll(listOf("点击登录", "未登录", "早晚子时", "生肖计算", "真太阳时", "个人设置", "检查更新")))
        val rv = root.findViewById<RecyclerView>(R.id.rvMine)
        // Rows 0, 1 and 2 all open RuleSwitchActivity and pass their own position as the type
        // extra. The default of -1 makes a missing extra fail.
        for (type in 0..2) {
            tapRow(rv, type)
            assertEquals(type, opened(RuleSwitchActivity::class.java).intent.getIntExtra("type", -1))
        }
        tapRow(rv, 3)
        opened(MySettingActivity::class.java)
        tapRow(rv, 4)
        // Row 4 runs the update check. With the newer version cleared in signedOut, a dialog
        // reports that the app is current.
        waitFor { "当前已是最新版本" in shownTexts() }
        // Row 5 opens the case library with celebrities=false and row 6 opens it with true. The
        // default passed is always the opposite value, so only a real extra can pass.
        for (celebrities in listOf(false, true)) {
            tapRow(rv, if (celebrities) 6 else 5)
            assertEquals(celebrities, opened(CaseLibraryActivity::class.java).intent.getBooleanExtra("celebrities", !celebrities))
        }

        tap(root.findViewById(R.id.viewUser))
        val login = opened(LoginIndexActivity::class.java)
        // Sign-in with an empty name shows 请输入昵称 and leaves the user signed out.
        tap(login.findViewById(R.id.tvLogin))
        assertTrue("请输入昵称" in shownTexts())
        assertFalse(users.isLogin())
        login.findViewById<TextView>(R.id.etName).text = "张三"
        tap(login.findViewById(R.id.tvLogin))
        // A successful sign-in finishes the login screen. The header then shows the nickname and
        // 未开通会员, because the new account is not VIP.
        waitFor { login.isFinishing }
        assertTrue(users.isLogin() && !users.isVip())
        assertEquals("张三", users.user.username)
        waitFor { texts(root).containsAll(listOf("张三", "未开通会员")) }
        tap(root.findViewById(R.id.viewUser))
        val user = opened(UserActivity::class.java)
        // Logging out from UserActivity takes effect at once, and the 我的 header returns to 点击登录.
        tap(user.findViewById(R.id.tvLogout))
        assertFalse(users.isLogin())
        waitFor { "点击登录" in texts(root) }
    }

    @Test
    fun signedInUnpaidUserIsSignedOutWithTheExpiryDialog() {
        mine()
        signIn("u-unpaid", vip = false)
        // A signed-in user who is not VIP is signed out by the status refresh, and VipExpireDialog
        // is left showing.
        FuncSwitchUtils.refreshVipStatus()
        waitFor { !users.isLogin() }
        val expire = dialog()
        assertTrue(expire is VipExpireDialog && expire.isShowing)
        assertTrue("您的会员已失效，请重新开通" in texts(expire.window!!.decorView))
        // 开通会员 → the VIP centre, which sends the signed-out user to sign in first.
        tap(expire.findViewById(R.id.tvPositive))
        assertTrue(opened(LoginIndexActivity::class.java).intent.getBooleanExtra("toVip", false))
        // The same tap also dismisses the expiry dialog.
        assertFalse(expire.isShowing)
    }

    @Test
    fun vipCentreShowsGoodsAndPurchaseStaysUnpaid() {
        // While the user is signed out, start() leads to sign-in with toVip=true rather than to
        // the centre itself.
        VipCenterActivity.start(host)
        assertTrue(opened(LoginIndexActivity::class.java).intent.getBooleanExtra("toVip", false))

        signIn("u-buyer", vip = false)
        VipCenterActivity.start(host)
        val vip = opened(VipCenterActivity::class.java)
        val goods = vip.findViewById<RecyclerView>(R.id.rvVipConfig)
        // The goods arrive after the screen opens. ¥98.00 is the total before any row is tapped;
        // tapping row 0 turns it into ¥18.00, with ¥38.00 shown as the original price.
        waitFor { goods.adapter!!.itemCount == 3 }
        waitFor { goods.childCount == 3 } // the goods stand side by side
        val total = vip.findViewById<TextView>(R.id.tvTotalPrice)
        assertEquals("¥98.00", total.text.toString())
        assertTrue("月度会员" in texts(goods))
        tapRow(goods, 0)
        assertEquals("¥18.00", total.text.toString())
        assertEquals("原价¥38.00", vip.findViewById<TextView>(R.id.tvOriginPrice).text.toString())

        val buy = vip.findViewById<View>(R.id.openVip)
        // Choosing Alipay unchecks WeChat, so the two pay options exclude each other.
        tap(vip.findViewById(R.id.rbAlipay))
        assertFalse(vip.findViewById<CompoundButton>(R.id.rbWechat).isChecked)
        // Buying first asks for agreement with the protocol. Agreeing with the right button ends
        // in 支付未完成, the user stays non-VIP and the centre stays open.
        tap(buy)
        val protocol = dialog()
        assertTrue(protocol is BuyProtocolTipDialog && protocol.isShowing)
        tap(protocol.findViewById(R.id.tvRightBtn))
        assertTrue("支付未完成" in shownTexts())
        assertFalse(users.isVip())
        assertFalse(vip.isFinishing)

        // Back from the centre shows BuyExitTipsDialog instead of finishing; the activity finishes
        // only after that dialog's close button is tapped.
        vip.onBackPressed()
        val exit = dialog()
        assertTrue(exit is BuyExitTipsDialog && exit.isShowing)
        assertFalse(vip.isFinishing)
        tap(exit.findViewById(R.id.tvClose))
        assertTrue(vip.isFinishing)
    }

    @Test
    fun aPaidUserSignsInAndIsShownAsVip() {
        // The account is created and marked VIP on StubServer before the app signs in, so sign-in
        // reads a paid user. The finally block clears the mark again.
        val id = SignInStandIn.signIn("王五")!!
        StubServer.markVip(id, vipDays = "0")
        try {
            val root = mine().requireView()
            LoginIndexActivity.start(host)
            val login = opened(LoginIndexActivity::class.java)
            login.findViewById<TextView>(R.id.etName).text = "王五"
            tap(login.findViewById(R.id.tvLogin))
            waitFor { "会员" in texts(root) }
            // For a VIP the header shows 会员 and hides the open-VIP button.
            assertEquals(View.GONE, root.findViewById<View>(R.id.tvOpenVip).visibility)
            FuncSwitchUtils.refreshVipStatus()
            // A refresh that changes nothing gives no state to wait for, so a fixed sleep and a
            // looper idle are used instead. The asserts then show the user stayed signed in and no
            // expiry dialog appeared.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(users.isLogin() && users.isVip())
            assertFalse(shownTexts().contains("您的会员已失效，请重新开通"))

            VipCenterActivity.start(host)
            val vip = opened(VipCenterActivity::class.java)
            // A VIP who taps buy is told 您已经是永久会员了, and back then finishes at once without the
            // exit dialog.
            tap(vip.findViewById(R.id.openVip))
            assertTrue("您已经是永久会员了" in shownTexts())
            vip.onBackPressed()
            assertTrue(vip.isFinishing)
        } finally {
            StubServer.markVip(id, false)
        }
    }

    @Test
    fun ruleSwitchesKeepTheChoiceThatChartScreensRead() {
        // Opens the same preference file the app writes, so the test reads exactly what chart
        // screens would read.
        val prefs = SpHelper(app, "sp_name_constant")
        RuleSwitchActivity.start(host, 1)
        val zodiac = opened(RuleSwitchActivity::class.java)
        assertTrue("生肖计算" in texts(zodiac.window.decorView))
        val check = zodiac.findViewById<View>(R.id.btn_check)
        // Type 1 opens the 生肖计算 switch, which starts out selected.
        assertTrue(check.isSelected)
        // Turning 立春 off asks first; 取消 keeps it, confirming stores it.
        tap(check)
        tap(dialog().findViewById(R.id.tvLeftBtn))
        assertTrue(check.isSelected && prefs.getBoolean("key_switch_zodiac_li_chun", true))
        tap(check)
        assertTrue(dialog() is CommonTipsDialog)
        tap(dialog().findViewById(R.id.tvRightBtn))
        // The read uses true as its default, so a false result proves false was actually written.
        assertFalse(check.isSelected || prefs.getBoolean("key_switch_zodiac_li_chun", true))
        tap(check)
        // Turning the switch back on needs no confirmation. The read uses false as its default, so
        // a true result proves true was written.
        assertTrue(check.isSelected && prefs.getBoolean("key_switch_zodiac_li_chun", false))

        RuleSwitchActivity.start(host, 0)
        val ziShi = opened(RuleSwitchActivity::class.java)
        // Type 0 is the 子时 switch. A single tap stores false with no dialog to confirm in between.
        tap(ziShi.findViewById(R.id.btn_check))
        assertFalse(prefs.getBoolean("key_switch_zi_shi", true))
    }

    @Test
    fun settingsOpenTheirPagesAndFeedbackIsKeptByTheServer() {
        MySettingActivity.start(host, 0)
        val settings = opened(MySettingActivity::class.java)
        val rv = settings.findViewById<RecyclerView>(R.id.rv_setting)
        // While signed out, row 0 goes to sign-in. Row 3 opens the about page with its version
        // line, and that page's privacy link opens PrivacyActivity.
        tapRow(rv, 0)
        opened(LoginIndexActivity::class.java)
        tapRow(rv, 3)
        val about = opened(AboutUsActivity::class.java)
        assertEquals("版本 1.4.0", about.findViewById<TextView>(R.id.tvVersion).text.toString())
        tap(about.findViewById(R.id.tvPrivacy))
        assertEquals("隐私政策", opened(PrivacyActivity::class.java).page().first)

        signIn("u-feedback", vip = false)
        tapRow(rv, 2)
        val feedback = opened(FeedbackCenterActivity::class.java)
        val submit = feedback.findViewById<View>(R.id.tvSubmit)
        // Submit checks its inputs in order. With no type chosen it shows 请选择反馈类型; with a type but
        // no content it shows 请输入反馈内容; with both set the server accepts the feedback.
        tap(submit)
        assertTrue("请选择反馈类型" in shownTexts())
        tapRow(feedback.findViewById(R.id.rvFeedbackType), 1)
        tap(submit)
        assertTrue("请输入反馈内容" in shownTexts())
        feedback.findViewById<TextView>(R.id.etContent).text = "大运排错了"
        tap(submit)
        waitFor { "提交成功，感谢您的反馈" in shownTexts() }

        // The history tab is found by its button text. Its list must then hold exactly the one
        // entry just submitted.
        tap(buttons(feedback.window.decorView).first { it.text == "反馈记录" })
        val history = feedback.findViewById<RecyclerView>(R.id.rvHistory)
        waitFor { "大运排错了" in texts(history) }
        assertEquals(1, (history.adapter as FeedbackHistoryAdapter).data.size)
    }

    @Test
    fun versionCheckShowsTheUpdateAndTheInstallGuide() {
        // With version 141 set as newer on StubServer, starting MainActivity shows the 版本更新 alert.
        // Its message joins the version name and the notes with a newline.
        StubServer.setNewerVersion(141, "1.4.1", "http://127.0.0.1/app-141.apk", "修复排盘问题")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val update = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("版本更新", update.title.toString())
        assertEquals("更新版本：1.4.1\n修复排盘问题", update.message.toString())

        // A direct call shows the next alert; its not-installed link opens InstallGuideActivity,
        // which lists three guide steps.
        AlmanacUtil.showUpdateDialog(main)
        val guide = ShadowAlertDialog.getLatestAlertDialog()
        tap(guide.findViewById(R.id.tvNotInstall))
        val install = opened(InstallGuideActivity::class.java)
        assertEquals(3, install.findViewById<RecyclerView>(R.id.rvGuide).adapter!!.itemCount)
    }

    /**
     * Collects every Button in the view tree, depth first, so that a tab can be found by its text.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
