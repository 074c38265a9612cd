/*
 * Shows one book's detail screen and starts reading from its catalogue. init reads the BookModel
 * from the launching intent, fills the title, author and HTML introduction, then attaches
 * listeners. Each listener ignores repeat clicks using a per-view last-click time kept in
 * ClickUtils. The directory, read and translate buttons all fetch the catalogue through
 * loadDirectory. Read and translate then go through toRead, which restores the saved chapter
 * position from shared preferences and passes it to openReader. Later code relies on bookModel
 * being non-null, which holds only once init has returned without finishing.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.BookDirectoryDialog
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryModel
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryResp
import com.dalnotec.xcsrfh.sdewt.entity.BookModel
import com.dalnotec.xcsrfh.sdewt.entity.BookReadRecordModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import kotlinx.android.synthetic.main.activity_book.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

class BookActivity : BaseActivity() {

    /**
     * Puts the model under the key "model", which init reads back with getSerializableExtra, so
     * both keys must stay the same.
     */
    companion object Launcher {
        fun start(mContext: Context, model: BookModel) {
            mContext.startActivity<BookActivity>("model" to model)
        }
    }

    private var bookModel: BookModel? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_book
    }

    override fun init() {
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener(BackClickListener(backButton, 400L))
        // A missing or null extra leaves bookModel null, so the screen shows a toast and closes
        // before any view is filled.
        bookModel = intent.getSerializableExtra("model") as BookModel?
        if (bookModel == null) {
            Toast.makeText(this, "数据错误", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        //书名竖排显示
        var namestr = ""
        // Puts one character on each line so the name reads vertically; for example "AB" becomes
        // "A\nB\n" and then "A\nB" once the last newline is cut.
        val name = bookModel!!.bookName
        if (!name.isNullOrEmpty()) {
            for (i in 0 until name.length) {
                namestr += name[i].toString() + "\n"
            }
            // Runs only for a non-empty name, so lastIndexOf always finds a newline here.
            namestr = namestr.substring(0, namestr.lastIndexOf("\n"))
        }
        tv_name.text = namestr
        tv_title.text = bookModel?.bookName.toString()
        tv_author.text = bookModel?.author
        tv_desc.text = Html.fromHtml(bookModel?.introduction)

        initListener()
    }

    fun initListener() {
        btn_directory.setOnClickListener(DirectoryClickListener(btn_directory, 400L))

        // The enabled state is set once here, so TranslateClickListener checks the switch again on
        // each click.
        btn_translate.isEnabled = !FuncSwitchUtils.isFuncDisabled()
        btn_translate.setOnClickListener(TranslateClickListener(btn_translate, 400L))

        btn_read.setOnClickListener(ReadClickListener(btn_read, 400L))
    }

    inner class DirectoryClickListener(
        private val view: View,
        private val interval: Long
    ) : View.OnClickListener {
        override fun onClick(clicked: View) {
            //防止重复点击
            val currentTimeMillis = System.currentTimeMillis()
            // A click passes only if more than interval ms have gone by since the last recorded
            // click on this view. With interval 400 and the last click at 1000, a click at 1300 is
            // ignored and one at 1401 passes. Checkable views always pass.
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                // This cast throws if the view is not a QMUIAlphaTextView.
                view as QMUIAlphaTextView
                // When the dialog item is clicked, the dialog closes and the chosen entry opens
                // directly, without translation and without the saved position.
                loadDirectory(
                    { models ->
                        BookDirectoryDialog(mContext, bookModel!!.bookName, models, itemClick = { directory, subTitle, dialog ->
                            dialog.dismiss()
                            BookReadActivity.start(mActivity, bookModel!!, directory, subTitle, false)
                        }).show()
                    },
                    {
                        // An empty message comes from the request-error path and ends the tip with
                        // "！"; a server message is added after a colon instead.
                        showErrorTip(
                            topBar,
                            "获取目录失败" + if (it.isEmpty()) {
                                "！"
                            } else {
                                "：$it"
                            }
                        )
                    })
            }
        }
    }

    inner class TranslateClickListener(
        private val view: View,
        private val interval: Long
    ) : View.OnClickListener {
        override fun onClick(clicked: View) {
            //防止重复点击
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                view as QMUIAlphaTextView
                if (FuncSwitchUtils.isFuncDisabled()) {
                    return
                }
                // Translation is offered only when isHaveVernacular equals 1; otherwise a toast is
                // shown and nothing else happens.
                if (bookModel == null || bookModel!!.isHaveVernacular != 1) {
                    Toast.makeText(
                        this@BookActivity,
                        "${bookModel?.bookName}书籍白话文正在整理中",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                // When isMustLogin is false the login dialog opens instead of the reader.
                if (!UserManager.getInstance().isMustLogin) {
                    showLoginDialog()
                } else {
                    toRead(true)
                }
            }
        }
    }

    inner class ReadClickListener(
        private val view: View,
        private val interval: Long
    ) : View.OnClickListener {
        override fun onClick(clicked: View) {
            //防止重复点击
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                view as QMUIAlphaTextView
                // Reads the original text, with the same saved-position lookup as translation.
                toRead(false)
            }
        }
    }

    inner class BackClickListener(
        private val view: View,
        private val interval: Long
    ) : View.OnClickListener {
        override fun onClick(clicked: View) {
            //防止重复点击
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > interval || view is Checkable) {
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                view as QMUIAlphaImageButton
                finish()
            }
        }
    }

    fun loadDirectory(
        onSuccess: (List<BookDirectoryModel>) -> Unit,
        onFail: (String) -> Unit
    ) {
        // Both callbacks below hide the loading view. RxLife.to(this) ties the request to this
        // activity's lifecycle.
        showLoading()
        val param = RxHttp.postForm("api/baZi/getBoosCatalogue")
            .add("bookId", bookModel!!.id)
            .add("appid", "YOUR_APP_ID")
        param.asClass(BookDirectoryResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                // Success requires code 200 and a non-empty list. onSuccess can therefore always
                // index the first chapter, while an empty list goes to onFail with the server
                // message.
                if (it.code == 200 && it.obj != null && it.obj.isNotEmpty()) {
                    onSuccess(it.obj)
                } else {
                    onFail(it.msg)
                }
            }) {
                hideLoading()
                onFail("")
            }
    }

    fun toRead(showTranslate: Boolean) {
        loadDirectory({
            // The record is a JSON map from book id to the last read position, shared by every
            // book.
            val json = SpHelper(mContext, "sp_name_constant").getString("book_read_record", "")
            if (json == null || json.length == 0) {
                openReader(it, 0, 0, showTranslate)
            } else {
                // The anonymous TypeToken subclass keeps the generic map type so that Gson can
                // rebuild the keys and values.
                val typeToken = object : TypeToken<HashMap<Long, BookReadRecordModel>>() {

                }
                val map = GsonUtil.fromJson<HashMap<Long, BookReadRecordModel>>(json, typeToken.type)
                if (map.containsKey(bookModel!!.id)) {
                    val model = map.get(bookModel!!.id)
                    if (model != null) {
                        // Chapters are matched by title. When no title matches, reading falls back
                        // to chapter 0.
                        var indexOne = 0
                        for (i in it.indices) {
                            if (model.directoryTitle == it[i].title) {
                                indexOne = i
                                break
                            }
                        }
                        var indexTwo = 0
                        //有二级目录
                        if (!it[indexOne].childTileList.isNullOrEmpty()) {
                            //目录中包含此二级目录
                            if (it[indexOne].childTileList.contains(model.directorySubTitle)) {
                                // Picks the saved sub-chapter only when it is still in the current
                                // list; otherwise index 0 is used.
                                indexTwo = it[indexOne].childTileList.indexOf(model.directorySubTitle)
                            }
                        }
                        openReader(it, indexOne, indexTwo, showTranslate)
                    } else {
                        openReader(it, 0, 0, showTranslate)
                    }
                } else {
                    openReader(it, 0, 0, showTranslate)
                }
            }
        }, {
            showErrorTip(
                topBar,
                "获取数据失败" + if (it.isEmpty()) {
                    "！"
                } else {
                    "：$it"
                }
            )
        })
    }

    /**
     * chapterIndex must be a valid index into chapters. childIndex is used only when that chapter
     * has sub-titles; for example, indexes (2, 1) open chapter 2 with its second sub-title.
     */
    fun openReader(chapters: List<BookDirectoryModel>, chapterIndex: Int, childIndex: Int, showTranslate: Boolean) {
        var child = ""
        if (!chapters[chapterIndex].childTileList.isNullOrEmpty()) {
            // A chapter without sub-titles passes an empty string as the sub-title.
            child = chapters[chapterIndex].childTileList[childIndex]
        }
        BookReadActivity.start(mActivity, bookModel!!, chapters[chapterIndex], child, showTranslate)
    }
}
