/*
 * Shows the four pillars as rows, each with a stem cell and a branch cell. The row at
 * baseCheckPosition marks one of its two cells as focused, and tianGanSelected decides which. Any
 * other cell shows solid red if its item flag is set, or gray if not.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuSelectModel

class SiZhuSelectAdapter : CheckableAdapter<SiZhuSelectModel, BaseViewHolder>(R.layout.item_si_zhu) {
    init {
        // Position 0 starts checked, so the first row's stem cell is focused by default.
        baseCheckPosition = 0
    }

    /**
     * Changing this flag rebinds only the checked row, the one row whose focused cell can move
     * between stem and branch.
     */
    var tianGanSelected: Boolean = true

        set(value) {
            field = value
            notifyItemChanged(baseCheckPosition)
        }

    override fun convert(holder: BaseViewHolder, item: SiZhuSelectModel) {
        holder.setText(R.id.tvTitle, item.title)

        val tvGanView = holder.getView<TextView>(R.id.tvTianGan)
        val tvZhiView = holder.getView<TextView>(R.id.tvDiZhi)
        tvGanView.text = item.tianGanValue
        tvZhiView.text = item.diZhinValue
        // The isSelected states exclude each other within the checked row. They are both false on
        // every other row.
        tvGanView.isSelected = baseCheckPosition == holder.bindingAdapterPosition && tianGanSelected
        tvZhiView.isSelected = baseCheckPosition == holder.bindingAdapterPosition && !tianGanSelected

        // Focus wins over the item's own selection. A checked row with tianGanSelected true shows
        // the framed style on its stem cell even when isTianGanSelect is also true.
        if (baseCheckPosition == holder.bindingAdapterPosition && tianGanSelected) {
            tvGanView.setBackgroundResource(R.drawable.shape_red_frame_solid8)
            tvGanView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else if (item.isTianGanSelect) {
            tvGanView.setBackgroundResource(R.drawable.shape_red_solid8)
            tvGanView.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tvGanView.setBackgroundResource(R.drawable.shape_gray_solid8)
            tvGanView.setTextColor(ContextCompat.getColor(context, R.color.black444))
        }


        // The branch cell follows the same order: framed when focused, then solid red when
        // isDiZhiSelect is set, otherwise gray.
        if (baseCheckPosition == holder.bindingAdapterPosition && !tianGanSelected) {
            tvZhiView.setBackgroundResource(R.drawable.shape_red_frame_solid8)
            tvZhiView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
        } else if (item.isDiZhiSelect) {
            tvZhiView.setBackgroundResource(R.drawable.shape_red_solid8)
            tvZhiView.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            tvZhiView.setBackgroundResource(R.drawable.shape_gray_solid8)
            tvZhiView.setTextColor(ContextCompat.getColor(context, R.color.black444))
        }

    }
}
