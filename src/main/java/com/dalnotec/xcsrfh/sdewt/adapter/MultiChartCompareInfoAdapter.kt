/*
 * Shows each string in the list as one text row.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

class MultiChartCompareInfoAdapter : CheckableAdapter<String, BaseViewHolder>(R.layout.item_multi_chart_compare_info) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvInfo, item)
    }
}
