/*
 * Shows each date as underlined, anti-aliased text prefixed with 公历：. The flags are OR-ed onto the
 * existing ones, so rebinding a view adds nothing new.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuDateModel

/**
 * 四柱 - 日期适配器
 */
class SiZhuDateAdapter : CheckableAdapter<SiZhuDateModel, BaseViewHolder>(R.layout.item_si_zhu_date) {

    override fun convert(holder: BaseViewHolder, item: SiZhuDateModel) {
        val textView = holder.getView<TextView>(R.id.tvDate)
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        holder.setText(R.id.tvDate, "公历：${item.formatDate}")
    }
}
