/*
 * Shows one row per year with its stem, branch and two star strings. The row at baseCheckPosition
 * gets a gray background. A second stem-branch label appears only when the item has one.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.DaYunDataModel

class LiuNianAdapter2 : CheckableAdapter<DaYunDataModel, BaseViewHolder>(R.layout.item_liu_nian) {
    init {
        // Starting at -1 means no row position matches, so every row starts white.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: DaYunDataModel) {
        // Both branches set a color because row views are recycled. Without the else branch, a
        // reused row could keep an old gray highlight.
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
        holder.setText(R.id.tvYear, item.year)
        holder.setText(R.id.tvTianGan, item.baZiShenShaVo.tianGan)
        holder.setText(R.id.tvZhuXing, item.baZiShenShaVo.zhuXinStr)
        holder.setText(R.id.tvDiZhi, item.baZiShenShaVo.diZhi)
        holder.setText(R.id.tvFuXing, item.baZiShenShaVo.fuXinStr)
        // An empty stem hides the label entirely, including the branch part. Otherwise the two
        // strings are joined with no separator, so "A" and "B" show as "AB".
        if (item.xiaoYunTG.isEmpty()) {
            holder.setGone(R.id.tvXiaoYunGanZhi, true)
        } else {
            holder.setGone(R.id.tvXiaoYunGanZhi, false)
            holder.setText(R.id.tvXiaoYunGanZhi, item.xiaoYunTG + item.xiaoYunDZ)

        }
    }
}
