/*
 * Fills each saved case row with its name, zodiac, sex and solar and lunar date texts, then eight
 * stick cells: four tianGan values and four diZhi values for year, month, day and hour. Each cell
 * goes through bindStickCell, which asks the item for a colour and an icon keyed by the cell's
 * text, so two cells with the same text look alike. The class also implements LoadMoreModule,
 * which lets the list use the library's load-more support.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class ComposingStickCaseAdapter2 : CheckableAdapter<ComposingStickCaseModel, BaseViewHolder>(R.layout.item_composing_stick_case), com.chad.library.adapter.base.module.LoadMoreModule {

    /**
     * Puts the drawable on the right side at its intrinsic size and clears the left, top and
     * bottom slots, so drawables left on a recycled view are replaced.
     */
    private fun setEndDrawable(tv: TextView, @DrawableRes resId: Int) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, resId),
                null)
    }

    private fun bindStickCell(tv: TextView, text: String, item: ComposingStickCaseModel) {
        tv.text = text
        // getColorInt returns a colour resource id, which is resolved here to an actual colour.
        tv.setTextColor(ContextCompat.getColor(context, item.getColorInt(text)))
        setEndDrawable(tv, item.getImgRes(text))
    }

    override fun convert(holder: BaseViewHolder, item: ComposingStickCaseModel) {
        holder.setText(R.id.tvCaseName, item.caseName)
        holder.setText(R.id.tvZodiac, "生肖：" + item.animal)
        holder.setText(R.id.tvSex, AlmanacUtil.indexToSex(item.sex))
        holder.setText(R.id.tvDateTime, "公历：" + item.solarTimeText)
        holder.setText(R.id.tvLunarDateTime, "农历：" + item.lunarDateFormat)

        val tvTianGanYear = holder.getView<TextView>(R.id.tvTianGanValue2)
        val tvTianGanMonth = holder.getView<TextView>(R.id.tvTianGanValue3)
        val tvTianGanDay = holder.getView<TextView>(R.id.tvTianGanValue4)
        val tvTianGanHour = holder.getView<TextView>(R.id.tvTianGanValue5)
        bindStickCell(tvTianGanYear, item.tianGanYear, item)
        bindStickCell(tvTianGanMonth, item.tianGanMonth, item)
        bindStickCell(tvTianGanDay, item.tianGanDay, item)
        bindStickCell(tvTianGanHour, item.tianGanHour, item)

        val tvDiZhiYear = holder.getView<TextView>(R.id.tvDiZhiValue2)
        val tvDiZhiMonth = holder.getView<TextView>(R.id.tvDiZhiValue3)
        val tvDiZhiDay = holder.getView<TextView>(R.id.tvDiZhiValue4)
        val tvDiZhiHour = holder.getView<TextView>(R.id.tvDiZhiValue5)
        bindStickCell(tvDiZhiYear, item.diZhiYear, item)
        bindStickCell(tvDiZhiMonth, item.diZhiMonth, item)
        bindStickCell(tvDiZhiDay, item.diZhiDay, item)
        bindStickCell(tvDiZhiHour, item.diZhiHour, item)
    }
}
