/*
 * Binds each almanac row: title, value text, a result image chosen by the model, and an underlined
 * detail label.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.ChineseAlmanacFiveListModel

class AlmanacListAdapter :
    BaseQuickAdapter<ChineseAlmanacFiveListModel, BaseViewHolder>(R.layout.item_almanac_list1) {
    override fun convert(holder: BaseViewHolder, item: ChineseAlmanacFiveListModel) {
        holder.setText(R.id.tvAlmanacTitle, item.title)
        holder.setText(R.id.tvAlmanacDesc2, item.value)
        holder.setImageResource(R.id.ivAlmanacResult, item.getJiStatusImageRes())

        val tvAlmanacDetail = holder.getView<TextView>(R.id.tvAlmanacDetail)
        // OR-ing adds underline and anti-aliasing while keeping the view's other paint flags, and
        // doing it again on a recycled holder changes nothing.
        tvAlmanacDetail.paintFlags = (tvAlmanacDetail.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)

    }
}
