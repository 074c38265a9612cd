/*
 * Shows a drop-down list of CommonModel rows in a popup and reports which row was tapped. The init
 * block fills the RecyclerView with the caller's list. A tap forwards the row to the registered
 * ItemClickListener and then closes the popup. refreshSelectedItem rewrites the select flag on
 * those same list objects and resubmits them, so selection state is shared with whoever owns
 * listData. Background and width are applied to the content layout, and each showAsDropDown
 * re-applies the downward animation before showing.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.CommonPopupAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBindingPopupWindow
import com.dalnotec.xcsrfh.sdewt.databinding.PopupTimeSelBinding
import com.dalnotec.xcsrfh.sdewt.entity.CommonModel

class TimeSelPopupWindow(context: Context, private val listData: MutableList<CommonModel>) :
    BaseBindingPopupWindow<PopupTimeSelBinding>(context) {
    //构建recyclerview的adapter
    private var adapter: CommonPopupAdapter? = null
    /**
     * May stay null or be set after construction, because the item click handler reads it only
     * when a row is tapped.
     */
    private var mListener: ItemClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_list_popup_window1
    }

    /**
     * Builds the list once per instance; later edits to listData appear only after
     * refreshSelectedItem or another setList call.
     */
    init {
        initData()
    }

    private fun initData() {
        adapter = CommonPopupAdapter()
        mBinding.recyclerView.apply {
            this.layoutManager = LinearLayoutManager(this@TimeSelPopupWindow.context)
            this.adapter = this@TimeSelPopupWindow.adapter
        }
        // The listener runs before dismiss, so it sees the popup still open; with no listener set,
        // a tap still dismisses.
        adapter?.setOnItemClickListener { adapter, view, position ->
            mListener?.onItemClick(this@TimeSelPopupWindow, adapter, view, position)
            dismiss()
        }
        adapter?.setList(listData)
    }

    override fun getDarkViewId(): Int {
        return mBinding.darkView.id
    }

    override fun initView() {
        super.initView()
        setWrapScreen()
    }

    /**
     * Marks every item whose id equals selectId and clears all others. For example, ids 1, 2, 3
     * with selectId 2 leave only the second selected, while an id that matches nothing clears them
     * all. An empty list returns without touching the adapter.
     */
    fun refreshSelectedItem(selectId: Int) {
        if (listData.isEmpty()) return
        listData.forEach {
            it.select = it.id == selectId
        }
        adapter?.setList(listData)
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        mListener = listener
    }

    interface ItemClickListener {
        fun onItemClick(
            mListPopupWindow: TimeSelPopupWindow?,
            adapter: BaseQuickAdapter<*, *>?,
            view: View?,
            position: Int
        )
    }

    /**
     * 自定义背景
     */
    fun setPopupWindowBackground(resPopupWindowBackground: Int): TimeSelPopupWindow {
        // Zero or negative ids are ignored and the current background is kept.
        if (resPopupWindowBackground > 0) {
            mBinding.contentLayout.setBackgroundResource(resPopupWindowBackground)
        }
        return this
    }

    /**
     * 自定义宽度
     */
    fun setViewWidth(width: Int): TimeSelPopupWindow {
        // Replaces the layout params with a new object whose width is in pixels or a LayoutParams
        // constant; the height always wraps its content.
        mBinding.contentLayout.layoutParams = LinearLayout.LayoutParams(
            width, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return this
    }

    /**
     * 弹出
     */
    override fun initAnimStyle(context: Context) {
        super.initAnimStyle(context)
        setAnimStyleDown(context, mBinding.contentLayout)
    }

    override fun showAsDropDown(anchor: View) {
        setAnimStyleDown(context, mBinding.contentLayout)
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        setAnimStyleDown(context, mBinding.contentLayout)
        super.showAsDropDown(anchor, xoff, yoff)
    }

}
