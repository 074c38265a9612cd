/*
 * Lists saved pairs of cases. The left and right case each show a name, a sex label, and solar and
 * lunar date lines. LoadMoreModule adds the library's paging support for appending more pairs.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SynastryChartListModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class SynastryChartListAdapter :
    CheckableAdapter<SynastryChartListModel, BaseViewHolder>(R.layout.item_synastry_chart_list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SynastryChartListModel) {
        holder.setText(R.id.tvCaseName, item.userCaseNameLeft)
        // The sex index is converted to text and wrapped in parentheses, for example "(" + label +
        // ")".
        holder.setText(R.id.tvSex, "(" + AlmanacUtil.indexToSex(item.sexLeft) + ")")
        holder.setText(R.id.tvDateTime, "公历:" + item.solarTimeLeft)
        holder.setText(R.id.tvLunarDateTime, "农历:" + item.lunarDateLeftFormat)

        // Mirrors the left side using the right-hand fields, with the same prefixes and
        // formatting.
        holder.setText(R.id.tvCaseName2, item.userCaseNameRight)
        holder.setText(R.id.tvSex2, "(" + AlmanacUtil.indexToSex(item.sexRight) + ")")
        holder.setText(R.id.tvDateTime2, "公历:" + item.solarTimeRight)
        holder.setText(R.id.tvLunarDateTime2, "农历:" + item.lunarDateRightFormat)
    }
}
