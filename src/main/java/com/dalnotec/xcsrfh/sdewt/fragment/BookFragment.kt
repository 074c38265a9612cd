/*
 * Shows a paged three-column grid of books fetched from the server, with pull-to-refresh and
 * load-more at the end of the list. initViews sets up the adapter, layout and listeners and starts
 * the first request. refreshData and loadMoreData both lead into loadBooks, which reads and
 * advances the shared page counter. Each of those two returns early while the other is in
 * progress, so only one of them drives page at a time. The end marker tv_end is hidden on refresh
 * and shown once the server returns a short, empty or failed page.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.activity.BookActivity
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.BookModel
import com.dalnotec.xcsrfh.sdewt.entity.BookResp
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import kotlinx.android.synthetic.main.fragment_book.*
import rxhttp.wrapper.param.RxHttp

class BookFragment : BaseFragment() {

    private lateinit var mAdapter: BookAdapter
    /**
     * Next page number to request; starts at 1 and is incremented only after a successful,
     * non-empty response.
     */
    private var page = 1
    private val pageSize = 15

    /**
     * Renders each book twice: the plain title in tv_title and a vertical label in tv_name.
     */
    class BookAdapter : CheckableAdapter<BookModel, BaseViewHolder>(R.layout.item_book_list), LoadMoreModule {
        override fun convert(
            holder: BaseViewHolder,
            item: BookModel
        ) {
            holder.setText(R.id.tv_title, item.bookName)
            // For bookName "ABC" the loop builds "A\nB\nC\n" and the substring gives "A\nB\nC"; a
            // null or empty name leaves the label empty.
            var label = ""
            val input = item.bookName
            if (!input.isNullOrEmpty()) {
                var withBreaks = ""
                input.toString().forEach {
                    withBreaks += "$it\n"
                }
                // one character per line, without the trailing line break
                label = withBreaks.substring(0, withBreaks.lastIndexOf("\n"))
            }
            holder.setText(R.id.tv_name, label)
        }

    }

    fun initViews(){
        mAdapter = BookAdapter()
        rv_list.adapter = mAdapter
        rv_list.layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        rv_list.addItemDecoration(GridSpaceItemDecoration(3, 24, 46))

        // Taps that ClickUtils.isFastClick reports as too quick are dropped before the detail
        // screen is opened.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (ClickUtils.isFastClick()) return@setOnItemClickListener
            BookActivity.Launcher.start(mContext, mAdapter.getItem(position))
        }

        refreshLayout.setOnRefreshListener {
            refreshData()
        }

        // The first load repeats refreshData's steps but skips its isLoading check, since no
        // load-more can be running yet.
        page = 1
        tv_end.visibility = View.GONE
        refreshLayout.setRefreshing(true)
        loadBooks()
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreData()
        }

    }

    private fun refreshData(){
        // Returns early while loadMoreModule.isLoading is true, so a refresh never resets page in the
        // middle of a load-more.
        if(mAdapter.loadMoreModule.isLoading) return
        tv_end.visibility = View.GONE
        page = 1
        refreshLayout.setRefreshing(true)
        loadBooks()
    }

    private fun loadMoreData(){
        // Returns early while refreshLayout.isRefreshing is true, so load-more does not run alongside a
        // page-1 refresh.
        if(refreshLayout.isRefreshing) return
        loadBooks()
    }

    fun loadBooks(){
        RxHttp.postForm("api/baZi/getAncientBooksPage")
            .add("page", page)
            .add("limit", pageSize)
            .asClass(BookResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                // The spinner is stopped before the result is checked, so it stops on success,
                // empty data and errors alike.
                if(refreshLayout.isRefreshing){
                    refreshLayout.setRefreshing(false)
                }
                if(it.code==200 && !it.data.isNullOrEmpty()){
                    // Page 1 replaces the whole list, which covers refresh; later pages append.
                    if(page == 1){
                        mAdapter.setNewInstance(it.data)
                    }else{
                        mAdapter.addData(it.data)
                    }
                    // A page shorter than pageSize, such as 7 of 15 items, is treated as the last
                    // one. A full page of 15 allows another load-more, and if that next page comes
                    // back empty, the else branch ends loading.
                    page++
                    if(it.data.size<pageSize){
                        //最后一页
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                        tv_end.visibility = View.VISIBLE
                    }else{
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }else{
                    // Non-200 or empty data: on page 1 the list is cleared and the empty view
                    // shown, while later pages keep the items already loaded; either way load-more
                    // stops.
                    if(page == 1){
                        mAdapter.setNewInstance(mutableListOf())
                        mAdapter.setEmptyView(R.layout.layout_empty_view)
                    }
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                    tv_end.visibility = View.VISIBLE
                }
            },{
                // A failed request ends the same way as an empty response.
                if(refreshLayout.isRefreshing){
                    refreshLayout.setRefreshing(false)
                }
                if(page == 1){
                    mAdapter.setNewInstance(mutableListOf())
                    mAdapter.setEmptyView(R.layout.layout_empty_view)
                }
                mAdapter.loadMoreModule.loadMoreEnd(true)
                tv_end.visibility = View.VISIBLE
            })
    }

    override fun getLayoutId(): Int = R.layout.fragment_book

    /**
     * The title is set before initViews starts the first request.
     */
    override fun initData() {
        topBar.setTitle("书库")
        initViews()
    }

}
