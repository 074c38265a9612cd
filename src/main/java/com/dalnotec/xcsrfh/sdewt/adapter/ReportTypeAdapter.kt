/*
 * Lists report types by title and highlights one row: the row whose bound position equals
 * baseCheckPosition is marked selected with a tinted background, and every other row is reset to
 * unselected on white.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.CommonModel

class ReportTypeAdapter : CheckableAdapter<CommonModel, BaseViewHolder>(R.layout.item_report_type_list) {
    init {
        // Starting at 0 makes the first row appear selected before any other choice is made.
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: CommonModel) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.text = item.title
        if (baseCheckPosition == holder.bindingAdapterPosition) {
            tvTitle.isSelected = true
            tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FBF8F3))
        } else {
            tvTitle.isSelected = false
            tvTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }
}
