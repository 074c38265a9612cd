/*
 * Binds one lucky-day entry to a detail row: a date heading, a lunar date line, the suitable and
 * avoid texts, and sixteen numbered cells copied field by field from the model. Only cell 17's
 * title is set from code; the other cell titles are not touched here.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.LuckyDayListModel

class LuckyDayDetailAdapter : CheckableAdapter<LuckyDayListModel, BaseViewHolder>(R.layout.item_check_lucky_day_detail) {
    override fun convert(holder: BaseViewHolder, item: LuckyDayListModel) {
        // The heading joins year, month and day with the Chinese unit characters, then two spaces
        // and the weekday text, e.g. year 1, month 2, day 3 gives 1年2月3日 followed by the week
        // text.
        holder.setText(R.id.tvDateTime, "${item.year}年${item.month}月${item.day}日  ${item.weekDesc}")
        holder.setText(R.id.tvLunarCalendarDay, "农历：" + item.lunarCalendarDay)

        holder.setText(R.id.tvSuitable, item.suitable)
        holder.setText(R.id.tvAvoid, item.avoid)
        holder.setText(R.id.tvCell2, item.yearOf)
        holder.setText(R.id.tvCell3, item.fiveElements)
        holder.setText(R.id.tvCell4, item.pengzuTaboos)
        holder.setText(R.id.tvCell5, item.eclipticUnderworld)
        holder.setText(R.id.tvCell6, item.twelveValues)
        holder.setText(R.id.tvCell7, item.thoroughfare)
        holder.setText(R.id.tvCell8, item.fetalGodFormula)
        holder.setText(R.id.tvCell9, item.moslemCalendar)
        holder.setText(R.id.tvCell10, item.fiveElementsToday)
        holder.setText(R.id.tvCell11, item.luckyGod)
        holder.setText(R.id.tvCell12, item.demon)
        holder.setText(R.id.tvCell13, item.moon)
        holder.setText(R.id.tvCell14, item.sunMoonYellowScripture)
        holder.setText(R.id.tvCell15, item.mengZhongjiYue)
        holder.setText(R.id.tvCell16, item.nineStars)
        holder.setText(R.id.tvCell17Title, "六曜")
        holder.setText(R.id.tvCell17, item.lizao)
    }
}
