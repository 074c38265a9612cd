/*
 * Checks the book shelf, book page, catalogue dialog, reader and reading settings by tapping
 * through them against the test server. shelf() builds MainActivity and finds its BookFragment.
 * bookPage() taps the first shelf row and builds BookActivity from the intent that tap started,
 * and reader() does the same for BookReadActivity. Robolectric only records started intents, so
 * each next screen is built by hand from the recorded intent, and that keeps the extras. The
 * expected book names and chapter order (天道, 地道, 人道) come from the server's data.
 */
package com.dalnotec.xcsrfh.sdewt

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.dalnotec.xcsrfh.sdewt.activity.BookActivity
import com.dalnotec.xcsrfh.sdewt.activity.BookReadActivity
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.dialog.BookDirectoryDialog
import com.dalnotec.xcsrfh.sdewt.dialog.BookSettingDialog
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryModel
import com.dalnotec.xcsrfh.sdewt.fragment.BookFragment
import com.dalnotec.xcsrfh.sdewt.view.TextThumbSeekBar
import com.loepalzo.dieji.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp

class BooksTest : AppTestBase() {

    private fun shelf(): BookFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The test waits until the fragment has a view, because adapterOf and the tests read views
        // through requireView, which throws before the view exists.
        waitFor { main.supportFragmentManager.fragments.any { it is BookFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<BookFragment>().first()
    }

    /**
     * The cast throws if the list's adapter is not a BookFragment.BookAdapter.
     */
    private fun adapterOf(f: BookFragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter as BookFragment.BookAdapter

    /**
     * nextStartedActivity removes the intent from the queue and returns null when nothing was
     * started; the translation test relies on that null.
     */
    private fun started() = shadowOf(application()).nextStartedActivity

    private fun awaitStarted(): Intent {
        // Peeking leaves the intent queued, so started() can still take it once the wait ends.
        waitFor { shadowOf(application()).peekNextStartedActivity() != null }
        return started()
    }

    private fun application() = RuntimeEnvironment.getApplication()

    /** Opens the page of the first book the way the shelf does: a tap on its row. */
    private fun bookPage(): BookActivity {
        val f = shelf()
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // A view holder exists only after the RecyclerView has laid out row 0.
        waitFor { rv.findViewHolderForAdapterPosition(0) != null }
        Thread.sleep(600) // past the shelf's fast-click window
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = started()
        assertEquals(BookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(BookActivity::class.java, intent).setup().get()
    }

    private fun reader(intent: Intent): BookReadActivity {
        assertEquals(BookReadActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(BookReadActivity::class.java, intent).setup().get()
        // The chapter text arrives asynchronously, so the reader counts as ready only once
        // tvContent has text.
        waitFor { a.findViewById<TextView>(R.id.tvContent).text.isNotEmpty() }
        return a
    }

    private fun chapter(a: BookReadActivity) = a.findViewById<TextView>(R.id.tvChapter).text.toString()

    @Test
    fun shelfShowsBothBooksVerticallyAndTheEndMarkerOnAShortPage() {
        val f = shelf()
        val adapter = adapterOf(f)
        waitFor { adapter.data.size == 2 }
        // The server returns the two books in this order.
        assertEquals(listOf("滴天髓", "穷通宝鉴"), adapter.data.map { it.bookName })
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_list)
        waitFor { rv.findViewHolderForAdapterPosition(0) != null }
        // The shelf writes each book name one character per line.
        assertEquals("滴\n天\n髓", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.tv_end).visibility)
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
        // Two books fit on one page, so load-more ends at once, the end marker shows and the
        // refresh spinner has stopped.
        assertFalse(f.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
    }

    @Test
    fun failedShelfShowsEmptyViewAndPullToRefreshLoadsTheBooks() {
        // The base URL is pointed at port 1, as offline() does, so the shelf's first request
        // fails.
        RxHttp.setBaseUrl("http://127.0.0.1:1/")
        val f = shelf()
        val adapter = adapterOf(f)
        val refresh = f.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // The check waits for the failed request to stop the spinner before it looks at the empty
        // view.
        waitFor { !refresh.isRefreshing }
        assertTrue(adapter.hasEmptyView())
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.tv_end).visibility)
        // startFresh puts the server URL back and also signs out and clears the VIP dialog flag.
        startFresh()
        // SwipeRefreshLayout has no public getter for its listener, so the test reads the private
        // mListener field and calls onRefresh as a finished pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { adapter.data.size == 2 }
        assertFalse(adapter.hasEmptyView())
    }

    @Test
    fun catalogueDialogOpensTheTappedChapter() {
        val page = bookPage()
        assertEquals("滴天髓", page.findViewById<TextView>(R.id.tv_title).text.toString())
        page.findViewById<View>(R.id.btn_directory).performClick()
        waitFor { ShadowDialog.getLatestDialog() is BookDirectoryDialog }
        val dialog = ShadowDialog.getLatestDialog() as BookDirectoryDialog
        assertEquals("《滴天髓》-目录", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_list)
        waitFor { rv.findViewHolderForAdapterPosition(1) != null }
        // Position 1 is the second chapter of the catalogue, which the reader must show as 地道.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val read = reader(awaitStarted())
        assertEquals("地道", chapter(read))
        assertTrue(read.findViewById<TextView>(R.id.tvContent).text.startsWith("坤元合德机缄通"))
        // When the reader is opened from the catalogue, the vernacular text stays hidden.
        assertEquals(View.GONE, read.findViewById<View>(R.id.tvVernacular).visibility)
    }

    @Test
    fun readerTurnsChaptersSavesTheRecordAndTheBookContinuesFromIt() {
        val page = bookPage()
        page.findViewById<View>(R.id.btn_read).performClick()
        val read = reader(awaitStarted())
        assertEquals("天道", chapter(read))
        read.findViewById<View>(R.id.btnPrev).performClick()
        // Prev on the first chapter stays put and shows a dialog containing 已经是第一章.
        waitFor { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("已经是第一章") } == true }
        read.findViewById<View>(R.id.btnNext).performClick()
        waitFor { chapter(read) == "地道" }
        read.findViewById<View>(R.id.btnNext).performClick()
        waitFor { chapter(read) == "人道" }
        assertTrue(read.findViewById<TextView>(R.id.tvContent).text.startsWith("戴天履地人为贵"))
        read.findViewById<View>(R.id.btnPrev).performClick()
        waitFor { chapter(read) == "地道" }
        // Before the page is tapped again, the test waits 450 ms, as it does before the other
        // repeated taps in these tests.
        Thread.sleep(450)
        page.findViewById<View>(R.id.btn_read).performClick()
        // The reader last showed 地道, so the saved reading record makes the book page's read button
        // start there and pass that chapter in the directory extra.
        assertEquals("地道", (awaitStarted().getSerializableExtra("directory") as BookDirectoryModel).title)
    }

    @Test
    fun translationNeedsLoginThenShowsTheVernacular() {
        val page = bookPage()
        page.findViewById<View>(R.id.btn_translate).performClick()
        // Signed out, the translate button shows a dialog beginning 登录后才能使用 and opens nothing,
        // which the null from started() confirms.
        waitFor { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).any { t -> t.startsWith("登录后才能使用") } } == true }
        assertNull(started())
        val id = "books-vip-1"
        // signIn also marks this id as VIP on the server until the test ends.
        signIn(id)
        Thread.sleep(450)
        page.findViewById<View>(R.id.btn_translate).performClick()
        val read = reader(awaitStarted())
        assertEquals(View.VISIBLE, read.findViewById<View>(R.id.tvVernacular).visibility)
        assertTrue(read.findViewById<TextView>(R.id.tvVernacular).text.startsWith("白话：\n要认识天、地、人三元"))
    }

    @Test
    fun readingSettingsAreKeptAfterReopeningAndResetRestoresDefaults() {
        val page = bookPage()
        page.findViewById<View>(R.id.btn_read).performClick()
        val intent = awaitStarted()
        val read = reader(intent)
        val density = read.resources.displayMetrics.scaledDensity
        // The default body text size is 18 sp, compared in pixels with 0.01 tolerance.
        assertEquals(18 * density, read.findViewById<TextView>(R.id.tvContent).textSize, 0.01f)
        read.findViewById<View>(R.id.btnSetting).performClick()
        val dialog = ShadowDialog.getLatestDialog() as BookSettingDialog
        val colors = dialog.findViewById<RecyclerView>(R.id.rv_color)
        waitFor { colors.findViewHolderForAdapterPosition(4) != null }
        colors.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        // Progress 4 is expected to give 22 sp after reopening, against 18 sp by default.
        dialog.findViewById<TextThumbSeekBar>(R.id.seekbar_txt).progress = 4
        dialog.dismiss()
        // Finishing the reader and building a new one from the same intent proves that the
        // settings come from storage and not from the live activity.
        read.finish()

        val again = reader(intent)
        assertEquals(22 * density, again.findViewById<TextView>(R.id.tvContent).textSize, 0.01f)
        // Picking the swatch at position 4 should leave the opaque colour 0xFF262626 as the scroll
        // view's background.
        assertEquals(0xFF262626.toInt(), (again.findViewById<View>(R.id.scrollView).background as ColorDrawable).color)
        again.findViewById<View>(R.id.btnSetting).performClick()
        val reopened = ShadowDialog.getLatestDialog() as BookSettingDialog
        assertEquals(4, reopened.findViewById<TextThumbSeekBar>(R.id.seekbar_txt).progress)
        val reset = reopened.findViewById<View>(R.id.btn_default)
        assertTrue(reset.isEnabled)
        reset.performClick()
        // Reset is enabled only while the settings differ from the defaults. Once it is clicked it
        // disables itself and the text returns to 18 sp.
        assertFalse(reset.isEnabled)
        assertEquals(18 * density, again.findViewById<TextView>(R.id.tvContent).textSize, 0.01f)
    }
}
