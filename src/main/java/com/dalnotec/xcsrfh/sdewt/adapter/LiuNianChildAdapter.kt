/*
 * Shows one year value per row. The highlight comes from each item's own isSelect flag instead of
 * baseCheckPosition.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.LiuNianChildModel

class LiuNianChildAdapter : CheckableAdapter<LiuNianChildModel, BaseViewHolder>(R.layout.item_liu_nian3) {
    init {
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: LiuNianChildModel) {
        // The selection state lives on the items, so a caller must update isSelect and rebind for
        // the gray highlight to move. Both branches set a color so recycled rows reset.
        if (item.isSelect) {
            holder.setBackgroundColor(
                R.id.viewItemBg,
                ContextCompat.getColor(context, R.color.gray_DDD)
            )
        } else {
            holder.setBackgroundColor(
                R.id.viewItemBg,
                ContextCompat.getColor(context, R.color.white)
            )
        }
        holder.setText(R.id.tvYearValue, item.yearValue)

    }
}
