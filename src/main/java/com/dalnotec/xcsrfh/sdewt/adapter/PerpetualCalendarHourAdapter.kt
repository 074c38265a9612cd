/*
 * Fills one hourly almanac row with time, description, suitable and avoid text, and a status
 * image. It extends `BaseQuickAdapter` directly, so it keeps no checked position.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarHourModel

class PerpetualCalendarHourAdapter :
    BaseQuickAdapter<PerpetualCalendarHourModel, BaseViewHolder>(R.layout.item_perpetual_calendar_hour) {

    override fun convert(holder: BaseViewHolder, item: PerpetualCalendarHourModel) {
        holder.setText(R.id.tvTime, item.hourTitle)
        // The description is built by the model and needs a context.
        holder.setText(R.id.tvDesc, item.getDesc(context))
        holder.setText(R.id.tvSuitable, item.hourSuitable)
        holder.setText(R.id.tvAvoid, item.hourAvoid)
        holder.setImageResource(R.id.ivResult, item.jiStatusImageRes)
    }
}
