/*
 * Binds a selectable load-more list of saved cases. The check icon reflects baseCheckPosition, and
 * the header lines show case name, zodiac, sex, and solar and lunar dates with fixed labels. The
 * eight pillar characters are drawn through bindStemText, which gives each cell its text, a
 * model-chosen color and a model-chosen right-side icon. Year, month, day and hour go to columns 2
 * to 5.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class ComposingStickCaseAdapter :
    CheckableAdapter<ComposingStickCaseModel, BaseViewHolder>(R.layout.item_select_composing_stick_case),
    LoadMoreModule {

    init {
        // -1 matches no bound row position, so no case shows as checked until baseCheckPosition is
        // changed.
        baseCheckPosition = -1
    }


    /**
     * Passing null for left, top and bottom clears any drawables there, so the cell keeps only the
     * right icon, sized to its intrinsic bounds.
     */
    private fun setRightDrawableRes(view: TextView, @DrawableRes drawableRes: Int) {
        view.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(context, drawableRes), null
        )
    }


    /**
     * The color and the icon are both looked up on the model from the same character, so a cell's
     * text, color and icon always agree.
     */
    private fun bindStemText(
        view: TextView, gan: String, model: ComposingStickCaseModel
    ) {
        view.text = gan
        view.setTextColor(ContextCompat.getColor(context, model.getColorInt(gan)))
        setRightDrawableRes(view, model.getImgRes(gan))
    }


    override fun convert(holder: BaseViewHolder, item: ComposingStickCaseModel) {

        // This is set on every bind, true or false, so a recycled holder does not keep the check
        // from the row it showed before.
        holder.getView<ImageView>(R.id.ivCheck).isSelected = baseCheckPosition == holder.bindingAdapterPosition

        holder.setText(R.id.tvCaseName, item.caseName)
        // Labels are prefixed here; for example, an animal value of 龙 shows as 生肖：龙.
        holder.setText(R.id.tvZodiac, "生肖：${item.animal}")
        holder.setText(R.id.tvSex, AlmanacUtil.indexToSex(item.sex))
        holder.setText(R.id.tvDateTime, "公历：${item.solarTimeText}")
        holder.setText(R.id.tvLunarDateTime, "农历：${item.lunarDateFormat}")


        val tvTianGanValue2 = holder.getView<TextView>(R.id.tvTianGanValue2)
        val tvTianGanValue3 = holder.getView<TextView>(R.id.tvTianGanValue3)
        val tvTianGanValue4 = holder.getView<TextView>(R.id.tvTianGanValue4)
        val tvTianGanValue5 = holder.getView<TextView>(R.id.tvTianGanValue5)

        bindStemText(tvTianGanValue2, item.tianGanYear, item)
        bindStemText(tvTianGanValue3, item.tianGanMonth, item)
        bindStemText(tvTianGanValue4, item.tianGanDay, item)
        bindStemText(tvTianGanValue5, item.tianGanHour, item)

        // Earthly branches use the same helper as the stems, so they also get a color and an icon.
        val tvDiZhiValue2 = holder.getView<TextView>(R.id.tvDiZhiValue2)
        val tvDiZhiValue3 = holder.getView<TextView>(R.id.tvDiZhiValue3)
        val tvDiZhiValue4 = holder.getView<TextView>(R.id.tvDiZhiValue4)
        val tvDiZhiValue5 = holder.getView<TextView>(R.id.tvDiZhiValue5)

        bindStemText(tvDiZhiValue2, item.diZhiYear, item)
        bindStemText(tvDiZhiValue3, item.diZhiMonth, item)
        bindStemText(tvDiZhiValue4, item.diZhiDay, item)
        bindStemText(tvDiZhiValue5, item.diZhiHour, item)


    }
}
