/*
 * Binds four-column rows of a detail item with alternating backgrounds and "/" for an empty jieXi;
 * unlike ScDetailInfoAdapter there is no header row.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SCDetailItemModel

class ScDetailNaYinAdapter : CheckableAdapter<SCDetailItemModel, BaseViewHolder>(R.layout.item_sc_detail_na_yin) {
    override fun convert(holder: BaseViewHolder, item: SCDetailItemModel) {
        val tvValue1 = holder.getView<TextView>(R.id.tvValue1)
        val tvValue2 = holder.getView<TextView>(R.id.tvValue2)
        val tvValue3 = holder.getView<TextView>(R.id.tvValue3)
        val tvValue4 = holder.getView<TextView>(R.id.tvValue4)
        // Even positions, including 0, get white and odd ones the default background, the reverse
        // of the parity ScDetailInfoAdapter uses for its data rows.
        if (holder.bindingAdapterPosition % 2 == 0) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.white))
        } else {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.default_bg))
        }

        tvValue1.text = item.title
        tvValue2.text = item.case1
        tvValue3.text = item.case2
        tvValue4.text = if (TextUtils.isEmpty(item.jieXi)) "/" else item.jieXi
    }
}
