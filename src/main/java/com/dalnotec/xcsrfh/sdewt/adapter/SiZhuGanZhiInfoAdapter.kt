/*
 * Fills a four-column table of year, month, day and hour values, where the first row is a header
 * and later rows hold stem and branch values. Each row's style is chosen from its adapter position
 * alone.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiBasicInfoModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * 四柱干支数据展示列表适配器
 */
class SiZhuGanZhiInfoAdapter : CheckableAdapter<SiZhuGanZhiBasicInfoModel, BaseViewHolder>(R.layout.item_si_zhu_gan_zhi_info1) {


    override fun convert(holder: BaseViewHolder, item: SiZhuGanZhiBasicInfoModel) {
        val yearTv = holder.getView<TextView>(R.id.tvValue2)
        val monthTv = holder.getView<TextView>(R.id.tvValue3)
        val dayTv = holder.getView<TextView>(R.id.tvValue4)
        val hourTv = holder.getView<TextView>(R.id.tvValue5)
        yearTv.text = item.yearValue
        monthTv.text = item.monthValue
        dayTv.text = item.dayValue
        hourTv.text = item.hourValue
        // Position 0 is the header, drawn in grey at 14sp. Every other row uses 28sp with each
        // value coloured by AlmanacUtil.stemColor. Both branches set colour and size, so a
        // recycled view never keeps the other style.
        if (holder.bindingAdapterPosition == 0) {
            yearTv.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            monthTv.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            dayTv.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            hourTv.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            yearTv.textSize = 14f
            monthTv.textSize = 14f
            dayTv.textSize = 14f
            hourTv.textSize = 14f
        } else {
            yearTv.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.yearValue)))
            monthTv.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.monthValue)))
            dayTv.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.dayValue)))
            hourTv.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.hourValue)))
            yearTv.textSize = 28f
            monthTv.textSize = 28f
            dayTv.textSize = 28f
            hourTv.textSize = 28f

        }


    }

}
