/*
 * Draws a table whose row 0 is a header with a grey background, black text and the raw paraphrase
 * in the last column. Other rows alternate white on odd positions and the default background on
 * even ones, show "/" for an empty jieXi, and replace the paraphrase with either "/" or a red "查看"
 * marker depending on whether it is empty.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SCDetailItemModel

class ScDetailInfoAdapter : CheckableAdapter<SCDetailItemModel, BaseViewHolder>(R.layout.item_sc_detail_info) {
    override fun convert(holder: BaseViewHolder, item: SCDetailItemModel) {
        val tvValue1 = holder.getView<TextView>(R.id.tvValue1)
        val tvValue2 = holder.getView<TextView>(R.id.tvValue2)
        val tvValue3 = holder.getView<TextView>(R.id.tvValue3)
        val tvValue4 = holder.getView<TextView>(R.id.tvValue4)
        val tvValue5 = holder.getView<TextView>(R.id.tvValue5)

        // Reset the four value columns to grey first, since a recycled holder may still carry the
        // header's black text or an earlier red marker.
        tvValue2.setTextColor(ContextCompat.getColor(context, R.color.black999))
        tvValue3.setTextColor(ContextCompat.getColor(context, R.color.black999))
        tvValue4.setTextColor(ContextCompat.getColor(context, R.color.black999))
        tvValue5.setTextColor(ContextCompat.getColor(context, R.color.black999))
        if (holder.bindingAdapterPosition == 0) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.gray_E9))

            tvValue2.setTextColor(ContextCompat.getColor(context, R.color.black))
            tvValue3.setTextColor(ContextCompat.getColor(context, R.color.black))
            tvValue4.setTextColor(ContextCompat.getColor(context, R.color.black))
            tvValue5.setTextColor(ContextCompat.getColor(context, R.color.black))
        } else if (holder.bindingAdapterPosition % 2 == 1) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.white))
        } else {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.default_bg))
        }

        tvValue1.text = item.title
        tvValue2.text = item.case1
        tvValue3.text = item.case2
        tvValue4.text = if (TextUtils.isEmpty(item.jieXi)) "/" else item.jieXi

        // Data rows never show the paraphrase text itself, only whether one exists.
        if (holder.bindingAdapterPosition != 0) {
            if (TextUtils.isEmpty(item.paraphrase)) {
                tvValue5.text = "/"
                tvValue5.setTextColor(ContextCompat.getColor(context, R.color.black999))
            } else {
                tvValue5.text = "查看"
                tvValue5.setTextColor(ContextCompat.getColor(context, R.color.red_CE3E3D))
            }
        } else {
            tvValue5.text = item.paraphrase
        }
    }
}
