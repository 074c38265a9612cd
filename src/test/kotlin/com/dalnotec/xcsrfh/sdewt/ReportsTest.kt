/*
 * Exercises case-analysis reports, the report list, the example report and chart downloads against
 * the server's store. Graphics run natively and PdfWriterShadow replaces the PDF writer. Screens
 * are built from the next started intent through started(). Waits go through show(), which on
 * failure reports the screen texts, the latest toast and the latest dialog. Reports are seeded and
 * read straight from server.store with Req maps, so what a screen shows can be compared with what
 * is stored.
 */
package com.dalnotec.xcsrfh.sdewt

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotec.stub.server.Req
import com.dalnotec.xcsrfh.sdewt.activity.CSReportDetailActivity
import com.dalnotec.xcsrfh.sdewt.activity.CSReportDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.CSReportListActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingDownloadActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingDownloadExampleActivity
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.FeedbackCenterActivity
import com.dalnotec.xcsrfh.sdewt.dialog.CSReportTypeDialog
import com.dalnotec.xcsrfh.sdewt.dialog.DownloadLoadingDialog
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.CSReportPayActivity
import com.google.gson.Gson
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.apache.pdfbox.pdmodel.PDDocument
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * NATIVE graphics mode gives real pixels, which PdfWriterShadow's bitmaps and png() depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PdfWriterShadow::class])
class ReportsTest : AppTestBase() {

    private val app get() = getApplication()
    /** The app as started: MainActivity loads the feature switches the report tab and the download button rest on. */
    private val host by lazy {
        Robolectric.buildActivity(com.dalnotec.xcsrfh.sdewt.activity.MainActivity::class.java).setup().get()
            .also { m -> waitFor { m.findViewById<com.qmuiteam.qmui.widget.tab.QMUITabSegment>(R.id.tabs).tabCount == 3 } }
    }

    private inline fun <reified T : android.app.Activity> started(): T {
        val intent = shadowOf(app).nextStartedActivity
        // A missing intent gives a null class name and fails here, before any activity is built.
        assertEquals(T::class.java.name, intent?.component?.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** A saved chart for 1990-05-15 10:00, opened on [tab] (3 = 案例解析) as the case list does. */
    private fun openChart(tab: Int): ComposingStickDetailTabActivity {
        // selectPosition picks the tab the detail screen opens on; the tests use 3 and 0.
        ComposingStickDetailTabActivity.start(host, 1, "1990年05月15日 10:00", "1990-05-15 10:00", "北京", "39.9", "116.4", 0, "张三", 0,
            groupId = 0, selectPosition = tab)
        return started()
    }

    /**
     * Catches the AssertionError from waitFor and throws a new one carrying the screen's texts,
     * the latest toast and the latest dialog's texts.
     */
    private fun show(v: View, what: () -> Boolean) = try { waitFor(what) } catch (e: AssertionError) {
        throw AssertionError("screen: " + texts(v) + " toast: " + ShadowToast.getTextOfLatestToast() + " dialog: " + ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) })
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id)?.text?.toString().orEmpty()
    private fun tip() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    private fun clickRow(rv: RecyclerView, pos: Int, child: Int = 0) {
        show(rv.rootView) {
            // If the adapter has the row but no holder is bound, the list is measured and laid out
            // by hand at width 1080 and height up to 1920. This binds rows that no layout pass has
            // reached yet.
            if ((rv.adapter?.itemCount ?: 0) > pos && rv.findViewHolderForAdapterPosition(pos) == null) {
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
                rv.layout(0, 0, 1080, rv.measuredHeight)
            }
            rv.findViewHolderForAdapterPosition(pos) != null
        }
        val item = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (child == 0) item else item.findViewById(child)).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Writes directly into the store, bypassing every screen. sex and reportType are fixed at "0"
     * for each seeded report.
     */
    private fun saveReport(user: String, date: String, name: String) =
        server.store.saveReport(Req("", mapOf("userId" to user, "solarTime" to date, "sex" to "0", "reportName" to name, "reportType" to "0")))

    @Suppress("UNCHECKED_CAST")
    private fun storedReports(user: String) =
        (server.store.reports(Req("", mapOf("userId" to user))) as Map<String, Any?>)["data"] as List<Map<String, Any>>

    @Test
    fun vipGeneratesAReportOfThePickedTypeOnTheCaseTab() {
        signIn("rep-vip")
        val root = openChart(3).window.decorView
        // A VIP's tips begin with 尊敬的会员用户 and the count starts at 剩余:3. One generated report
        // brings it to 剩余:2 and stores exactly one report.
        show(root) { text(root, R.id.tvReportTips).startsWith("尊敬的会员用户") }
        assertEquals("剩余:3", text(root, R.id.tvUseCount))
        root.findViewById<View>(R.id.tvGenerateReport).performClick()
        // getShownDialogs keeps every dialog shown so far, so last() picks the type dialog just
        // opened.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CSReportTypeDialog>().last()
        // Picking row 1 stores reportType 1, together with the case name 张三.
        clickRow(dialog.findViewById(R.id.rvType)!!, 1)
        dialog.findViewById<View>(R.id.tvGenerate)!!.performClick()
        show(root) { root.findViewById<View>(R.id.viewResult).visibility == View.VISIBLE }
        assertEquals("剩余:2", text(root, R.id.tvUseCount))
        assertTrue(text(root, R.id.tvCalenderDate).contains("1990"))
        // The chart grid shows the characters of the 1990-05-15 10:00 pillars.
        assertTrue(texts(root.findViewById(R.id.rvComposingStick)).containsAll(listOf("庚", "午", "辛", "巳", "辰")))
        val saved = storedReports("rep-vip").single()
        assertEquals(1, (saved["reportType"] as Number).toInt())
        assertEquals("张三", saved["paiPanReportName"])
    }

    @Test
    fun unpaidUserIsSentToThePayPageWhichStaysUnpaid() {
        signIn("rep-free", vip = false)
        val root = openChart(3).window.decorView
        // A non-VIP user sees 剩余:0 on single generation. Generating opens CSReportPayActivity, and
        // the pay attempt ends in 支付未完成, with nothing remaining and nothing stored.
        show(root) { text(root, R.id.tvReportTips) == "您当前为非会员，请开通会员后再试！" }
        assertEquals("剩余:0", text(root, R.id.tvUseCountSingle))
        root.findViewById<View>(R.id.tvSingleGenerate).performClick()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<CSReportTypeDialog>().last()
        dialog.findViewById<View>(R.id.tvGenerate)!!.performClick()
        val pay = started<CSReportPayActivity>()
        pay.findViewById<View>(R.id.tvPay).performClick()
        assertTrue(tip().contains("支付未完成"))
        assertEquals(0, server.store.remainReports("rep-free"))
        assertTrue(storedReports("rep-free").isEmpty())
        // a request past the gate is refused by the server too
        assertEquals(201, (saveReport("rep-free", "1990-05-15 10:00", "x") as Map<*, *>)["code"])
    }

    @Test
    fun reportListRenamesDeletesAndOpensAFinishedReport() {
        signIn("rep-list")
        saveReport("rep-list", "1990-05-15 10:00", "甲")
        saveReport("rep-list", "1985-03-02 08:00", "乙")
        // 我的 → 我的案例解析
        val mine = host.supportFragmentManager.fragments.filterIsInstance<com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.MineFragment>().single()
        Thread.sleep(510)
        clickRow(mine.requireView().findViewById(R.id.rvMine), 7)
        val list = started<CSReportListActivity>()
        val rv = list.findViewById<RecyclerView>(R.id.rvReport)
        val rows = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        show(list.window.decorView) { rows.data.size == 2 }
        // Row 1 holds 甲, which is the row that ends up renamed, so newer saves are listed first.
        // The rename is typed into the AlertDialog's EditText, and the store shows 甲改 before the
        // row does.
        clickRow(rv, 1, R.id.ivMore)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRename)!!.performClick()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(alert).view as EditText).setText("甲改")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { storedReports("rep-list").any { it["paiPanReportName"] == "甲改" } }
        waitFor { texts(rv).contains("甲改") }
        clickRow(rv, 0, R.id.ivMore)
        // Delete asks for confirmation, and the right button confirms it. Only 甲改 is left, in the
        // list and in the store alike.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRightBtn)!!.performClick()
        show(list.window.decorView) { rows.data.size == 1 }
        assertEquals(listOf("甲改"), storedReports("rep-list").map { it["paiPanReportName"] })
        // Tapping the remaining row opens its detail tabs, showing the 1990 pillars.
        clickRow(rv, 0)
        val detail = started<CSReportDetailTabActivity>().window.decorView
        show(detail) { text(detail, R.id.tvCaseName) == "甲改" }
        assertTrue(text(detail, R.id.tvCalenderDate).contains("1990"))
        assertTrue(texts(detail.findViewById(R.id.rvComposingStick)).containsAll(listOf("庚", "午", "辰")))
    }

    @Test
    fun reportListKeepsItsRowsWhenTheNetworkDropsAndAReportLeadsToFeedback() {
        signIn("rep-pages")
        // a paid user's three uses, given back after each save, as 16 bought ones would be
        val used = com.dalnotec.stub.server.Store::class.java.getDeclaredField("usedReports").apply { isAccessible = true }.get(server.store) as MutableMap<*, *>
        (1..16).forEach { saveReport("rep-pages", "1990-05-15 10:00", "报告$it"); used.clear() }
        CSReportListActivity.start(host)
        val list = started<CSReportListActivity>()
        val rv = list.findViewById<RecyclerView>(R.id.rvReport)
        val rows = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        failedPageKeepsTheRows(rows)
        renameAndDeleteOffline { clickRow(rv, 0, R.id.ivMore); ShadowDialog.getLatestDialog() }
        // After the offline steps the store still lists 报告16 first, and the adapter still holds
        // all 16 rows.
        assertEquals("报告16", storedReports("rep-pages")[0]["paiPanReportName"])
        assertEquals(16, rows.data.size)
        // a report shown outside the example sends its error feedback button to the feedback centre
        CSReportDetailActivity.start(list, "1990-05-15 10:00", 0)
        started<CSReportDetailActivity>().findViewById<View>(R.id.tvErrorFeedback).performClick()
        assertEquals(FeedbackCenterActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun exampleReportIsReadFromTheBundledJson() {
        signIn("rep-example", vip = false)
        val root = openChart(3).window.decorView
        show(root) { root.findViewById<View>(R.id.tvExample)?.isShown == true }
        root.findViewById<View>(R.id.tvExample).performClick()
        val example = started<CSReportDetailActivity>().window.decorView
        // The bundled asset is parsed here as well, and its animal field is compared with the
        // screen's 生肖 line. The screen is therefore checked against the asset rather than a fixed
        // answer.
        val json = Gson().fromJson(app.assets.open("json_data/cs_report_example.json").reader(), Map::class.java)
        waitFor { text(example, R.id.tvZodiac) == "生肖：${json["animal"]}" }
        assertEquals(View.VISIBLE, example.findViewById<View>(R.id.ivExample1).visibility)
        // Only the shape of the 同党 percentage is checked.
        assertTrue(text(example, R.id.tvTongDangPercent).matches(Regex("同党 \\d+%")))
    }

    @Test
    fun downloadPicksTheFiveLevelLuckChainAndWritesTheChartPagesAsPdf() {
        signIn("rep-down", vip = false)
        val chart = openChart(0)
        show(chart.window.decorView) { chart.findViewById<View>(R.id.right_buton) != null }
        chart.findViewById<View>(R.id.right_buton).performClick()
        // The download popup is taken to be the last shown dialog that holds a 大运 list.
        val popup = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.rvDaYun) != null }
        // with the 大运 switch on, a 大运 picked brings its years
        popup.findViewById<View>(R.id.switchDaYun)!!.performClick()
        clickRow(popup.findViewById(R.id.rvDaYun)!!, 1)
        show(popup.window!!.decorView) { !showing("正在加载") && (popup.findViewById<RecyclerView>(R.id.rvLiuNian)!!.adapter?.itemCount ?: 0) > 0 }
        // The 大运 switch is turned off again, and row 0 is then picked in each of the five lists.
        // This gives a chain of five levels, from 大运 down to 流时.
        popup.findViewById<View>(R.id.switchDaYun)!!.performClick()
        for (id in listOf(R.id.rvDaYun, R.id.rvLiuNian, R.id.rvLiuYue, R.id.rvLiuRi, R.id.rvLiuShi)) clickRow(popup.findViewById(id)!!, 0)
        popup.findViewById<View>(R.id.btn_confirm)!!.performClick()
        val down = started<ComposingDownloadActivity>()
        // The download screen receives the case and the chosen chain as serialized extras, and it
        // lays the chart out as two pages.
        assertTrue((down.intent.getSerializableExtra("key_case") as com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel).dateFormat.isNotEmpty())
        val pages = down.findViewById<LinearLayout>(R.id.llPages).childCount
        assertTrue(texts(down.window.decorView).isNotEmpty())
        assertEquals(2, pages)
        assertTrue(storedChain(down).size == 5)
        down.findViewById<View>(R.id.btnDownload).performClick()
        // The toast carries the saved file's path after its prefix. The file must sit in the app's
        // download folder and have one PDF page for each laid-out page, 620 wide as sized by
        // PdfWriterShadow.
        show(down.window.decorView) { ShadowToast.getTextOfLatestToast()?.startsWith("下载成功，保存为") == true }
        val pdf = File(ShadowToast.getTextOfLatestToast().removePrefix("下载成功，保存为"))
        assertEquals(File((app as App).getDownloadPath()), pdf.parentFile)
        PDDocument.load(pdf).use { doc ->
            assertEquals(pages, doc.numberOfPages)
            assertEquals(620f, doc.getPage(0).mediaBox.width)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun storedChain(a: ComposingDownloadActivity) =
        a.intent.getSerializableExtra("key_result") as ArrayList<com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel>

    /**
     * Builds a 40 by 60 bitmap filled with one colour and returns it as a base64 PNG data URL,
     * which is the form passed to the bridge's saveImage below.
     */
    private fun png(color: Int): String {
        val b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val out = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.PNG, 100, out)
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    @Test
    fun exampleDownloadPageWaitsForItsScriptThenSavesWhatTheBridgeHandsOver() {
        ComposingDownloadExampleActivity.start(host)
        val page = started<ComposingDownloadExampleActivity>()
        assertTrue(page.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        assertEquals("file:///android_asset/createPDF/paiPanDataExample.html", web.lastLoadedUrl)
        val download = page.findViewById<View>(R.id.right_buton)
        download.performClick()
        // Until the page reports initSuccess, the download button only shows 正在初始化，请稍后再试.
        assertTrue(tip().contains("正在初始化，请稍后再试"))
        val bridge = web.getJavascriptInterface("funClick") as ComposingDownloadExampleActivity.JsInteration
        // Calls the registered funClick object directly, as the page script would, then idles the
        // looper so that work posted by the call runs.
        bridge.initSuccess()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Storage permissions are granted before the second tap, which then shows
        // DownloadLoadingDialog and loads generatePDFNew2.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        Thread.sleep(450)
        download.performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DownloadLoadingDialog)
        assertEquals("javascript:generatePDFNew2()", web.lastLoadedUrl)
        // A JSON list holding one empty string is reported as 数据为空！！. A real PNG data URL is then
        // saved into the image folder, and a success toast is shown.
        bridge.saveImageBase64("[\"\"]")
        waitFor { tip().contains("数据为空！！") }
        bridge.saveImage(png(Color.GREEN))
        waitFor { ShadowToast.getTextOfLatestToast() == "下载成功，请前往手机相册查看" }
        assertTrue(File(App.getContext().getImagePath()).listFiles()!!.isNotEmpty())
    }
}
