/*
 * Shows each yearly group as a row holding its own vertical list of years, built by
 * LiuNianChildAdapter. A tap on an inner year checks it in that child list and reports the parent
 * position, child position and group to the listener.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianModel

/**
 * 流年首页 适配器
 */
class LiuNianAdapter : CheckableAdapter<LiuNianModel, BaseViewHolder>(R.layout.item_liu_nian2) {
    /**
     * Null until setItemChildClickListener is called; until then, taps still move the check but
     * report nothing.
     */
    private var listener: ItemChildClickListener? = null
    override fun convert(holder: BaseViewHolder, item: LiuNianModel) {
        val recyclerView = holder.getView<RecyclerView>(R.id.rvLiuNianChild)
        // A new child adapter is made on every bind, so a child's checked position is lost
        // whenever the row rebinds.
        val childAdapter = LiuNianChildAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = childAdapter
        childAdapter.setOnItemClickListener { adapter, view, position ->
            if (position > 0 && position < item.listYear.size - 1) {
                childAdapter.updateCheckPosition(position)
                listener?.onItemChildClick(holder.bindingAdapterPosition, position, item)
            }
        }
        childAdapter.setList(item.listYear)
    }


    fun setItemChildClickListener(listener: ItemChildClickListener) {
        this.listener = listener
    }

    interface ItemChildClickListener {
        fun onItemChildClick(parentPosition: Int, position: Int, item: LiuNianModel)
    }
}
