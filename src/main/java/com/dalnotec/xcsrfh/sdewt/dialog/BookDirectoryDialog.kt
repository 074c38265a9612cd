/*
 * Shows a book's table of contents in a bottom sheet, where chapters with child titles expand into
 * a nested list. The dialog fills the outer RecyclerView through MyAdapter and scrolls to the
 * entry whose title matches curModel. It hands every selection to itemClick together with the
 * dialog itself, so the caller decides when to dismiss. Each expandable row binds its own
 * SubAdapter, and both adapters mark the current position using curModel's title and subTitle.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.entity.BookDirectoryModel
import com.dalnotec.xcsrfh.sdewt.util.click.isFastClick
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import org.jetbrains.anko.textColorResource

class BookDirectoryDialog(
    mContext: Context, val title: String, val list: List<BookDirectoryModel>, val curModel: BookDirectoryModel? = null, val subTitle: String = "", itemClick: (BookDirectoryModel, String, BookDirectoryDialog) -> Unit
) : BaseBottomSheetDialog(mContext) {
    val onCallback = itemClick


    override fun getContentViewId(): Int = R.layout.dialog_book_directory

    override fun initView() {


        val iconClose = findViewById<QMUIAlphaImageButton>(com.dalnotec.xcsrfh.sdewt.R.id.icon_close)
        // ignores repeated clicks within 400 ms
        iconClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the 400 ms window. Otherwise the timestamp stored on the view
            // blocks a second dismiss within 400 ms.
            if (currentTimeMillis - iconClose.lastClickTime > 400L || iconClose is Checkable) {
                iconClose.lastClickTime = currentTimeMillis
                dismiss()
            }
        }

        findViewById<TextView>(com.dalnotec.xcsrfh.sdewt.R.id.tv_title).setText("《$title》-目录")
        findViewById<RecyclerView>(com.dalnotec.xcsrfh.sdewt.R.id.rv_list).layoutManager = LinearLayoutManager(context)
        // The lambda adds this dialog as the third argument of itemClick.
        val adapter = MyAdapter(curModel = curModel, subTitle = subTitle, onSubClick = { model, subTitle ->
            onCallback(model, subTitle, this)
        })

        findViewById<RecyclerView>(com.dalnotec.xcsrfh.sdewt.R.id.rv_list).adapter = adapter

        // A mutable copy is passed, so the adapter works on its own list rather than on the
        // caller's.
        adapter.setNewInstance(list.toMutableList())

        if (curModel != null) {

            // node ends with the index found for the last matching entry in the loop. It stays -1
            // when no title matches, and then no scroll happens.
            var node = -1
            adapter.data.forEach {

                if (it.title.equals(curModel.title)) {
                    node = adapter.data.indexOf(it)
                }
            }

            if (node > -1) {
                findViewById<RecyclerView>(com.dalnotec.xcsrfh.sdewt.R.id.rv_list).scrollToPosition(node)
            }
        }

    }

    /**
     * Both properties are true here, so back press and outside touches dismiss the sheet and it
     * can be dragged. peekHeight is not overridden, so the window is full height.
     */
    override val isCancelable: Boolean
        get() = true

    override val isDraggable: Boolean
        get() = true


    /**
     * Binds top-level entries. A leaf reports a click straight to onSubClick with an empty child
     * title, while an entry with children toggles its nested list.
     */
    class MyAdapter(
        val curModel: BookDirectoryModel?,
        val subTitle: String,
        val onSubClick: (BookDirectoryModel, String) -> Unit
    ) :
        CheckableAdapter<BookDirectoryModel, BaseViewHolder>(R.layout.item_book_directory) {

        override fun convert(holder: BaseViewHolder, item: BookDirectoryModel) {
            val iconMark: ImageView = holder.getView(R.id.icon_mark)
            val rvSub: RecyclerView = holder.getView(R.id.rv_sub)
            val tvTitle: TextView = holder.getView(R.id.tv_title)

            val childList = item.childTileList

            // A leaf row shows no arrow and no nested list. It is colored primary when its title
            // equals curModel's title.
            if (childList == null || childList.isEmpty()) {
                iconMark.visibility = View.GONE
                rvSub.visibility = View.GONE

                if (curModel != null) {
                    if (item.title.equals(curModel.title)) {
                        tvTitle.textColorResource = R.color.colorPrimary
                    } else {
                        tvTitle.setTextColor(Color.parseColor("#1E1E1E"))
                    }
                }


            } else {

                // Rows are recycled, so an expandable row is first reset to collapsed, with an
                // unselected arrow and the default text color, before the current state is
                // applied.
                iconMark.setSelected(false)
                iconMark.visibility = View.VISIBLE
                rvSub.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#1E1E1E"))

                // A new SubAdapter is created at every bind of the row.
                val subAdapter = SubAdapter(subTitle)
                rvSub.layoutManager = LinearLayoutManager(context)
                rvSub.adapter = subAdapter

                subAdapter.setNewInstance(item.childTileList)

                subAdapter.setOnItemClickListener { adapter, view, position ->
                    if (isFastClick())
                        return@setOnItemClickListener


                    onSubClick(item, subAdapter.getItem(position))

                }

                // The row is expanded on bind only when its children contain subTitle and its
                // title matches curModel. For example, curModel "Ch 3" with subTitle "3.2" opens
                // the "Ch 3" row, and SubAdapter colors "3.2" in primary.
                if (curModel != null) {
                    if (item.childTileList?.contains(subTitle) == true) {
                        if (item.title.equals(curModel.title)) {
                            rvSub.visibility = View.VISIBLE
                            iconMark.setSelected(true)
                        }
                    }
                }

            }



            holder.setText(R.id.tv_title, item.title)
            val itemView = holder.itemView
            // ignores repeated clicks within 400 ms
            itemView.setOnClickListener {

                val currentTimeMillis = System.currentTimeMillis()
                // Uses the same 400 ms guard as the close button, with the timestamp kept on the
                // row view.
                if (currentTimeMillis - itemView.lastClickTime > 400L || itemView is Checkable) {
                    itemView.lastClickTime = currentTimeMillis

                    val childList = item.childTileList

                    if (childList == null || childList.isEmpty()) {

                        onSubClick(item, "")

                    } else {

                        // Toggles the nested list, and iconMark's selected state follows its
                        // visibility.
                        if (rvSub.visibility == View.VISIBLE) {
                            rvSub.visibility = View.GONE
                            iconMark.setSelected(false)
                        } else {
                            rvSub.visibility = View.VISIBLE
                            iconMark.setSelected(true)
                        }


                    }
                }
            }
        }
    }


    /**
     * Colors a child whose text equals subTitle in primary and every other child in black444.
     */
    class SubAdapter(val subTitle: String) :
        CheckableAdapter<String, BaseViewHolder>(R.layout.item_book_sub) {


        override fun convert(holder: BaseViewHolder, item: String) {
            val view = holder.getView<TextView>(R.id.tv_sub)
            if (item == subTitle) {
                view.textColorResource = R.color.colorPrimary
            } else {
                view.textColorResource = R.color.black444
            }
            holder.setText(R.id.tv_sub, item)
        }
    }

}
