/*
 * Shows one row per day: the lunar day value plus stem, branch and two star strings. The row whose
 * layout position equals baseCheckPosition is shaded gray and all others white.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataModel

class LiuRiAdapter : CheckableAdapter<DaYunDataModel, BaseViewHolder>(R.layout.item_liu_ri) {
    init {
        // Starting at -1 leaves every row unshaded until a position is checked.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: DaYunDataModel) {
        // Both colors are set explicitly, so a recycled view never carries over the previous row's
        // shading.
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
        holder.setText(R.id.tvDay, item.nongLiDay)
        holder.setText(R.id.tvTianGan, item.baZiShenShaVo.tianGan)
        holder.setText(R.id.tvZhuXing, item.baZiShenShaVo.zhuXinStr)
        holder.setText(R.id.tvDiZhi, item.baZiShenShaVo.diZhi)
        holder.setText(R.id.tvFuXing, item.baZiShenShaVo.fuXinStr)
    }
}
