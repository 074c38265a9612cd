/*
 * Loads the book's catalogue first, then opens the requested page by posting the book id, title
 * and sub title to the content endpoint. Each successful load moves the current position and
 * writes it to the read record. Previous and next walk the flattened list from pages(), and the
 * directory dialog jumps straight to a page. applySetting takes the saved setting at start and
 * every later change from the settings dialog. directory and subTitle change only once content
 * arrives, so a failed load leaves the reader where it was.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.BookDirectoryDialog
import com.dalnotec.xcsrfh.sdewt.dialog.BookSettingDialog
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryModel
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryResp
import com.dalnotec.xcsrfh.sdewt.entity.BookModel
import com.dalnotec.xcsrfh.sdewt.entity.BookReadRecordModel
import com.dalnotec.xcsrfh.sdewt.entity.BookSetModel
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import kotlinx.android.synthetic.main.activity_book_read.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

/**
 * Reads one chapter (or sub chapter) of a book, with the vernacular below it when showTranslate.
 * The place read is kept in "book_read_record" (book id to BookReadRecordModel), which BookActivity
 * reads to continue; the reader settings are those BookSettingDialog saves in "book_read_setting".
 */
class BookReadActivity : BaseActivity() {

    companion object {
        /** Text sizes (sp), paddings (dp) and line spacing multipliers; BookSetModel keeps indexes. */
        val fontSizes = intArrayOf(14, 16, 18, 20, 22)
        val paddings = intArrayOf(12, 20, 28)
        val lineSpaces = floatArrayOf(1.2f, 1.5f, 1.8f, 2.1f)

        /**
         * Callers pass the page to open first; an empty subTitle means a chapter that has no sub
         * chapters.
         */
        fun start(context: Context, model: BookModel, directory: BookDirectoryModel, subTitle: String, showTranslate: Boolean) {
            context.startActivity<BookReadActivity>("model" to model, "directory" to directory, "subTitle" to subTitle, "showTranslate" to showTranslate)
        }
    }

    class ContentModel(var title: String = "", var subTitle: String = "", var content: String = "", var vernacular: String = "")

    class ContentResp(var code: Int = 0, var msg: String = "", var obj: ContentModel? = null)

    private lateinit var book: BookModel
    private var directory = BookDirectoryModel()
    private var subTitle = ""
    private var showTranslate = false
    /**
     * Stays empty if the catalogue request fails, and then turning pages shows only the
     * first-chapter or last-chapter tip.
     */
    private var chapters = mutableListOf<BookDirectoryModel>()
    /**
     * The setting in force, handed to BookSettingDialog so that it opens on the current choices.
     */
    private var setting = BookSetModel()
    private val sp by lazy { SpHelper(mContext, "sp_name_constant") }

    private val settingListener = object : BookSettingDialog.BookSettingListener {
        override fun onColor(color: Int, settingModel: BookSetModel) = applySetting(settingModel)
        override fun onDefault(settingModel: BookSetModel) = applySetting(settingModel)
        override fun onLineSpace(lineSpace: Int, settingModel: BookSetModel) = applySetting(settingModel)
        override fun onFontSize(fontSize: Int, settingModel: BookSetModel) = applySetting(settingModel)
        override fun onPadding(padding: Int, settingModel: BookSetModel) = applySetting(settingModel)
    }

    override fun getLayoutId(): Int = R.layout.activity_book_read

    override fun init() {
        book = intent.getSerializableExtra("model") as BookModel
        showTranslate = intent.getBooleanExtra("showTranslate", false)
        topBar.setTitle(book.bookName)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val json = sp.getString("book_read_setting")
        // With no saved setting, the defaults of BookSetModel apply.
        applySetting(if (json.isEmpty()) BookSetModel() else GsonUtil.fromJson<BookSetModel>(json, BookSetModel::class.java))
        btnPrev.setOnClickListener { turn(-1) }
        btnNext.setOnClickListener { turn(1) }
        btnDirectory.setOnClickListener {
            // The dialog marks the current chapter and sub chapter; picking one closes it and
            // loads that page.
            BookDirectoryDialog(mContext, book.bookName, chapters, directory, subTitle) { model, sub, dialog ->
                dialog.dismiss()
                open(model, sub)
            }.show()
        }
        btnSetting.setOnClickListener { BookSettingDialog(mContext, setting, settingListener).show() }
        // The chapter opens once the catalogue is in (or failed), so 上一章/下一章 know where it stands.
        val first = { open(intent.getSerializableExtra("directory") as BookDirectoryModel, intent.getStringExtra("subTitle") ?: "") }
        RxHttp.postForm("api/baZi/getBoosCatalogue").add("bookId", book.id).add("appid", "YOUR_APP_ID")
            .asClass(BookDirectoryResp::class.java).to(RxLife.to(this))
            .subscribe({ if (it.code == 200) chapters = it.obj; first() }, { first() })
    }

    /** Every readable page in order: a chapter without sub chapters, else each sub chapter. */
    private fun pages() = chapters.flatMap { c -> if (c.childTileList.isEmpty()) listOf(c to "") else c.childTileList.map { c to it } }

    /**
     * Finds the current page in pages() by title and sub title, then steps from it. Example: on
     * the second of three pages, step 1 gives index 2 and opens the third; on the third, index 3
     * is out of range and the last-chapter tip shows. If the current page is not in the list,
     * indexOfFirst gives -1, so next opens the first page and previous shows the first-chapter
     * tip.
     */
    private fun turn(step: Int) {
        val pages = pages()
        val index = pages.indexOfFirst { it.first.title == directory.title && it.second == subTitle } + step
        if (index !in pages.indices) {
            showTip(topBar, if (step < 0) "已经是第一章" else "已经是最后一章")
        } else {
            open(pages[index].first, pages[index].second)
        }
    }

    /**
     * Shows a loader until the reply comes. On success it switches the current position, shows the
     * text and vernacular and saves the record; otherwise it adds the server message to the tip
     * when there is one.
     */
    private fun open(model: BookDirectoryModel, sub: String) {
        showLoading()
        RxHttp.postForm("api/baZi/getBooksContent")
            .add("appid", "YOUR_APP_ID")
            .add("bookId", book.id)
            .add("title", model.title)
            .add("subTitle", sub)
            .asClass(ContentResp::class.java).to(RxLife.to(this))
            .subscribe({
                hideLoading()
                val content = it.obj
                if (it.code == 200 && content != null) {
                    directory = model
                    subTitle = sub
                    tvChapter.text = if (sub.isEmpty()) model.title else model.title + " · " + sub
                    tvContent.text = content.content
                    tvVernacular.visibility = if (showTranslate) View.VISIBLE else View.GONE
                    // The vernacular is filled even while hidden; showTranslate alone decides
                    // whether it is visible.
                    tvVernacular.text = "白话：\n" + content.vernacular
                    // Each new page starts from the top, not at the previous scroll offset.
                    scrollView.scrollTo(0, 0)
                    saveRecord()
                } else {
                    showErrorTip(topBar, "获取内容失败" + if (it.msg.isNullOrEmpty()) "！" else "：" + it.msg)
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "获取内容失败！")
            })
    }

    /**
     * Reads the whole record map, replaces this book's entry and writes the map back, so records
     * for other books survive. There is one entry per book id, holding the latest page read.
     */
    private fun saveRecord() {
        val json = sp.getString("book_read_record")
        val map: HashMap<Long, BookReadRecordModel> = if (json.isEmpty()) HashMap()
        else GsonUtil.fromJson(json, object : TypeToken<HashMap<Long, BookReadRecordModel>>() {}.type)
        map[book.id] = BookReadRecordModel(directory.title, subTitle)
        sp.put("book_read_record", GsonUtil.toJson(map))
    }

    /**
     * Applies background, text colour, padding, line spacing and size. Each stored index is
     * clamped into its array, so an out-of-range index uses the nearest end; for example, fontSize
     * 9 gives 22sp.
     */
    private fun applySetting(model: BookSetModel) {
        setting = model
        scrollView.setBackgroundColor(model.color)
        // Text is light grey only on the dark background colour; every other background gets dark
        // grey.
        val textColor = if (model.color == ContextCompat.getColor(mContext, R.color.color_262626)) Color.LTGRAY else Color.DKGRAY
        // Example: padding index 1 is 20dp, which on a density of 3 is 60px on all four sides.
        val padding = (paddings[model.padding.coerceIn(paddings.indices)] * resources.displayMetrics.density).toInt()
        llContent.setPadding(padding, padding, padding, padding)
        for (tv in arrayOf(tvChapter, tvContent, tvVernacular)) {
            tv.setTextColor(textColor)
            tv.setLineSpacing(0f, lineSpaces[model.lineSpace.coerceIn(lineSpaces.indices)])
        }
        // Only the content and the vernacular follow the font size; the chapter line keeps its
        // layout size.
        tvContent.textSize = fontSizes[model.fontSize.coerceIn(fontSizes.indices)].toFloat()
        tvVernacular.textSize = fontSizes[model.fontSize.coerceIn(fontSizes.indices)].toFloat()
    }
}
