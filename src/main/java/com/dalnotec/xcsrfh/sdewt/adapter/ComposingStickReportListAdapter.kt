/*
 * Binds each saved chart report into item_cs_report_list. The header shows the name, zodiac, sex,
 * solar and lunar dates, and a report-type label that is hidden when empty. Eight cells show the
 * year, month, day and hour stems and branches. For each stem or branch, the report model itself
 * supplies the colour and icon. `LoadMoreModule` is added so the list can use the load-more
 * support of its base adapter.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickReportModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class ComposingStickReportListAdapter :
    CheckableAdapter<ComposingStickReportModel, BaseViewHolder>(R.layout.item_cs_report_list),
    LoadMoreModule {
    private fun setIconRight(textView: TextView, res: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(context, res), null
        )
    }

    /**
     * Shared by all eight cells. The model maps each value to a colour resource via `getColorInt`
     * and to an icon via `getImgRes`, and the icon goes on the right.
     */
    private fun bindGanZhiValue(
        textView: TextView,
        ganZhi: String,
        item: ComposingStickReportModel
    ) {
        textView.text = ganZhi
        textView.setTextColor(ContextCompat.getColor(context, item.getColorInt(ganZhi)))
        setIconRight(textView, item.getImgRes(ganZhi))
    }

    override fun convert(holder: BaseViewHolder, item: ComposingStickReportModel) {
        holder.setText(R.id.tvCaseName, item.paiPanReportName)
        holder.setText(R.id.tvZodiac, "生肖：${item.animal}")
        holder.setText(
            R.id.tvSex, AlmanacUtil.indexToSex(item.sex)
        )
        holder.setText(R.id.tvDateTime, "公历：${item.solarTimeText}")
        // `TextUtils.isEmpty` treats null and "" alike. Both branches call `setGone` because a
        // recycled holder may still be hidden from a previous item.
        if (TextUtils.isEmpty(item.reportValue)) {
            holder.setGone(R.id.tvReportType, true)
        } else {
            holder.setGone(R.id.tvReportType, false)
            holder.setText(R.id.tvReportType, item.reportValue)
        }
        holder.setText(R.id.tvLunarDateTime, "农历：${item.lunarDateFormat}")
        //天干
        val tvTianGan2 = holder.getView<TextView>(R.id.tvTianGanValue2)
        val tvTianGan3 = holder.getView<TextView>(R.id.tvTianGanValue3)
        val tvTianGan4 = holder.getView<TextView>(R.id.tvTianGanValue4)
        val tvTianGan5 = holder.getView<TextView>(R.id.tvTianGanValue5)
        bindGanZhiValue(tvTianGan2, item.tianGanYear, item)
        bindGanZhiValue(tvTianGan3, item.tianGanMonth, item)
        bindGanZhiValue(tvTianGan4, item.tianGanDay, item)
        bindGanZhiValue(tvTianGan5, item.tianGanHour, item)
        //地支
        val tvDizhi2 = holder.getView<TextView>(R.id.tvDiZhiValue2)
        val tvDizhi3 = holder.getView<TextView>(R.id.tvDiZhiValue3)
        val tvDizhi4 = holder.getView<TextView>(R.id.tvDiZhiValue4)
        val tvDizhi5 = holder.getView<TextView>(R.id.tvDiZhiValue5)
        bindGanZhiValue(tvDizhi2, item.diZhiYear, item)
        bindGanZhiValue(tvDizhi3, item.diZhiMonth, item)
        bindGanZhiValue(tvDizhi4, item.diZhiDay, item)
        bindGanZhiValue(tvDizhi5, item.diZhiHour, item)
    }
}
