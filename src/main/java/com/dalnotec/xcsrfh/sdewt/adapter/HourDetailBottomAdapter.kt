/*
 * Shows one cell of the hour strip. The first two characters of `hourFive` become the stem and the
 * branch, next to the hour's status image. Only the position equal to `baseCheckPosition` gets the
 * yellow background, and every other cell is reset to transparent.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarHourModel

class HourDetailBottomAdapter :
    CheckableAdapter<PerpetualCalendarHourModel, BaseViewHolder>(R.layout.item_detail_bottom) {

    init {
        // Starts at −1 so no cell is highlighted until a position is checked.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: PerpetualCalendarHourModel) {
        // `hourFive` must have at least two characters, or `substring` throws.
        val hourFive = item.hourFive.substring(0, 2)
        holder.setText(R.id.tvTianGan, hourFive[0].toString())
        holder.setText(R.id.tvDiZhi, hourFive[1].toString())
        holder.setImageResource(R.id.ivResult, item.jiStatusImageRes)
        // `getItemPosition` looks the item up in the data list, so equal items would all resolve
        // to the first match.
        if (baseCheckPosition == getItemPosition(item)) {
            holder.setBackgroundResource(R.id.viewBg, R.drawable.shape_yellow_bg_solid4)
        } else {
            holder.setBackgroundResource(R.id.viewBg, R.color.transparent)
        }
    }
}
