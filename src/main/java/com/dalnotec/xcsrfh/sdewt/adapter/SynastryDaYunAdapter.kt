/*
 * Shows one row per major-luck period with its year, an age label, stem and branch.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SCDaYunYearMapModel

class SynastryDaYunAdapter : CheckableAdapter<SCDaYunYearMapModel, BaseViewHolder>(R.layout.item_synastry_chart_dayun) {

    override fun convert(holder: BaseViewHolder, item: SCDaYunYearMapModel) {
        holder.setText(R.id.tvYear, item.daYunYear)
        // Appends the age suffix to the number, so 8 shows as "8岁".
        holder.setText(R.id.tvAge, "${item.yunSui}岁")
        holder.setText(R.id.tvTianGan, item.yunTianGan)
        holder.setText(R.id.tvDiZhi, item.yunDiZhi)
    }

}
