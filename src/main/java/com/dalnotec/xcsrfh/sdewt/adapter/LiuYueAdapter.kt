/*
 * Shows one row per month: the lunarCalendarTime text, a month/day date, and stem, branch and two
 * star strings. The row at baseCheckPosition is shaded gray and the others white.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataModel

class LiuYueAdapter : CheckableAdapter<DaYunDataModel, BaseViewHolder>(R.layout.item_liu_yue) {
    init {
        // A value of -1 leaves every row white until a position is checked.
        baseCheckPosition = -1
    }
    override fun convert(holder: BaseViewHolder, item: DaYunDataModel) {
        // Both branches set a color so recycled views drop a stale highlight.
        if (holder.layoutPosition == baseCheckPosition) {
            holder.setBackgroundColor(
                R.id.viewItemBg,
                ContextCompat.getColor(context, R.color.gray_DDD)
            )
        }else{
            holder.setBackgroundColor(
                R.id.viewItemBg,
                ContextCompat.getColor(context, R.color.white)
            )
        }
        holder.setText(R.id.tvSolarTerms, item.lunarCalendarTime)
        // Joins month and day with a slash, so month 5 and day 12 show as "5/12".
        holder.setText(R.id.tvDate, "${item.month}/${item.day}")
        holder.setText(R.id.tvTianGan, item.baZiShenShaVo.tianGan)
        holder.setText(R.id.tvZhuXing, item.baZiShenShaVo.zhuXinStr)
        holder.setText(R.id.tvDiZhi, item.baZiShenShaVo.diZhi)
        holder.setText(R.id.tvFuXing, item.baZiShenShaVo.fuXinStr)
    }
}
