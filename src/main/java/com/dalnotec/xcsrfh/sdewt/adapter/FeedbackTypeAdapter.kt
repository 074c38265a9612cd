/*
 * Binds a single-choice list of feedback types, marking the text view selected only on the row at
 * baseCheckPosition.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackTypeModel

class FeedbackTypeAdapter :
    CheckableAdapter<FeedbackTypeModel, BaseViewHolder>(R.layout.item_feedback_type) {
    init {
        // -1 matches no row, so no type starts selected.
        baseCheckPosition = -1
    }


    override fun convert(holder: BaseViewHolder, item: FeedbackTypeModel) {
        holder.setText(R.id.tvFeedbackType, item.content)
        val tvFeedbackType = holder.getView<TextView>(R.id.tvFeedbackType)
        // This is set on every bind so that recycled rows drop a stale selection.
        tvFeedbackType.isSelected = holder.bindingAdapterPosition == baseCheckPosition
    }
}
