package com.dalnotec.xcsrfh.sdewt

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.loepalzo.dieji.R
import com.dalnotec.stub.server.StubServer
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserModel
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp

/** Runs the app under Robolectric against the stand-in server, started once on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    /** Each test starts as a fresh process would: signed out, no dialog lock, pointed at the server. */
    @Before
    fun startFresh() {
        RxHttp.setBaseUrl("http://127.0.0.1:${server.port}/")
        UserManager.getInstance().logout()
        FuncSwitchUtils.setVipDialogShowing(false)
    }

    /**
     * Lets the requests and IO work that a test leaves running end within it (5 s at most): a reply
     * posted to the main looper between two tests would run before the next one has an application.
     */
    @After
    fun settle() {
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5_000
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            main.idle()
            val busy = Thread.getAllStackTraces().keys.any { t ->
                t.state == Thread.State.RUNNABLE && listOf("RxCached", "DefaultDispatcher", "stub-server").any { t.name.startsWith(it) }
            }
            quiet = if (busy || !main.isIdle) 0 else quiet + 1
            Thread.sleep(30)
        }
    }

    private val paid = ArrayList<String>()

    /** Signs in a user of its own as the app keeps one; a paying one is marked on the server until the test ends. */
    fun signIn(id: String, vip: Boolean = true) {
        if (vip) StubServer.markVip(id).also { paid.add(id) }
        UserManager.getInstance().saveUser(UserModel(id, id, id, "1", if (vip) "365" else "", if (vip) 1 else 0))
    }

    @After
    fun unmarkPaid() = paid.forEach { StubServer.markVip(it, false) }

    /** Lets the main looper and the IO threads run until [done] holds (10 s at most). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    /** Runs [block] with the server out of reach, as when the network drops. */
    fun offline(block: () -> Unit) {
        RxHttp.setBaseUrl("http://127.0.0.1:1/")
        try { block() } finally { RxHttp.setBaseUrl("http://127.0.0.1:${server.port}/") }
    }

    /** Whether a dialog reading [msg], such as a loading one, still shows. */
    fun showing(msg: String) = ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(msg) }

    /** With the network gone, rename and delete from the row menu that [openMenu] shows close their loading dialogs again. */
    fun renameAndDeleteOffline(openMenu: () -> Dialog) = offline {
        openMenu().findViewById<View>(R.id.tvRename).performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(alert).view as EditText).setText("新名")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { !showing("正在修改") }
        openMenu().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRightBtn).performClick()
        waitFor { !showing("正在删除") }
    }

    /** A list of 16 rows: a next page that fails keeps the first 15 rows, and once back online brings row 16 alone. */
    fun failedPageKeepsTheRows(list: BaseQuickAdapter<*, *>) {
        waitFor { list.data.size == 15 }
        offline {
            list.loadMoreModule.loadMoreToLoading()
            waitFor { list.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        }
        assertEquals(15, list.data.size)
        list.loadMoreModule.loadMoreToLoading()
        waitFor { list.data.size == 16 }
    }

    /** Every text shown under [view]. */
    fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        val server: StubServer by lazy { StubServer.start(0) }
    }
}
