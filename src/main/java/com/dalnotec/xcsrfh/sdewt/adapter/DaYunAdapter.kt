/*
 * Lists luck periods one per row, showing the year, the age with 岁 appended, the stem, the branch
 * and the two star strings from yunPaiPanData. The row whose layout position equals
 * baseCheckPosition is shaded grey.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.DaYunYearMapModel

class DaYunAdapter : CheckableAdapter<DaYunYearMapModel, BaseViewHolder>(R.layout.item_dayun) {

    /**
     * -1 matches no layout position, so every row starts white until baseCheckPosition is changed.
     */
    init {
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: DaYunYearMapModel) {
        // Both branches set a colour, so a recycled view never keeps the grey of the row it showed
        // before.
        if (holder.layoutPosition == baseCheckPosition) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.gray_DDD))
        } else {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.white))
        }
        holder.setText(R.id.tvYear, item.daYunYear)
        holder.setText(R.id.tvAge, "${item.yunSui}岁")
        holder.setText(R.id.tvTianGan, item.yunTianGan)
        holder.setText(R.id.tvZhuXing, item.yunPaiPanData.zhuXinStr)
        holder.setText(R.id.tvDiZhi, item.yunDiZhi)
        holder.setText(R.id.tvFuXing, item.yunPaiPanData.fuXinStr)
    }
}
