/*
 * Renders a table as rows. Each row has a title and a nested 5-column grid that gets a new
 * MultiChartTableChildAdapter on every bind. That child adapter receives the shared cellStyle, the
 * row's last cell index and its last-row flag.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.MultiChartTableParentModel1

class MultiChartTableParentAdapter : CheckableAdapter<MultiChartTableParentModel1, BaseViewHolder>(R.layout.item_multi_chart_table_parent) {
    private var separatorRow: Int = 0
    private var cellStyle: Int = 0

    /**
     * Creating the layout manager and adapter on each bind keeps the nested grid in sync with the
     * item, at the cost of rebuilding it on every scroll rebind.
     */
    override fun convert(holder: BaseViewHolder, item: MultiChartTableParentModel1) {
        holder.setText(R.id.tvTitle,item.title)
        val recyclerView = holder.getView<RecyclerView>(R.id.rvTableContent)
        val itemChildToParentAdapter = MultiChartTableChildAdapter(
            cellStyle, item.listChild.size - 1,
            item.isLastRow
        )
        val gridLayoutManager = GridLayoutManager(context, 5)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = itemChildToParentAdapter
        itemChildToParentAdapter.setList(item.listChild)

        // The divider shows only for positions below separatorRow. With the default of 0, every
        // row hides it.
        holder.setVisible(
            R.id.lineH1,
            !(holder.bindingAdapterPosition >= separatorRow)
        )
    }

    /**
     * Call this before data is set. It triggers no refresh, so rows already bound keep their old
     * style and divider.
     */
    fun setSeparatorAndStyle(separatorRow: Int, cellStyle: Int) {
        this.separatorRow = separatorRow
        this.cellStyle = cellStyle
    }
}
