/*
 * Binds one BaZi library row in a load-more list. Name, sex, dynasty and identity are set as plain
 * text. The eight pillar characters then go through bindColoredText: year, month, day and hour in
 * columns 2 to 5, stems in the TianGan row and branches in the DiZhi row.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.BaZiLibraryModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class BaZiLibraryAdapter :
    CheckableAdapter<BaZiLibraryModel, BaseViewHolder>(R.layout.item_ba_zi_library),
    LoadMoreModule {


    /**
     * Sets the text, then asks the model which color resource fits that same text and resolves it
     * against the adapter context, so the color always follows the shown character.
     */
    private fun bindColoredText(view: TextView, text: String, model: BaZiLibraryModel) {
        view.text = text
        view.setTextColor(ContextCompat.getColor(context, model.getColorInt(text)))
    }

    override fun convert(holder: BaseViewHolder, item: BaZiLibraryModel) {

        holder.setText(R.id.tvCelebrityName, item.name)
        // AlmanacUtil.indexToSex turns the numeric sex code into display text.
        holder.setText(R.id.tvCelebritySex, AlmanacUtil.indexToSex(item.sex))
        holder.setText(R.id.tvDynasty, item.dynasty)
        holder.setText(R.id.tvCareer, item.identity)

        // Columns 2, 3, 4 and 5 take the year, month, day and hour stems in that order.
        val tvTianGanValue2 = holder.getView<TextView>(R.id.tvTianGanValue2)
        val tvTianGanValue3 = holder.getView<TextView>(R.id.tvTianGanValue3)
        val tvTianGanValue4 = holder.getView<TextView>(R.id.tvTianGanValue4)
        val tvTianGanValue5 = holder.getView<TextView>(R.id.tvTianGanValue5)

        bindColoredText(tvTianGanValue2, item.tianGanYear, item)
        bindColoredText(tvTianGanValue3, item.tianGanMonth, item)
        bindColoredText(tvTianGanValue4, item.tianGanDay, item)
        bindColoredText(tvTianGanValue5, item.tianGanHour, item)

        // The branch row uses the same column order as the stem row above.
        val tvDiZhiValue2 = holder.getView<TextView>(R.id.tvDiZhiValue2)
        val tvDiZhiValue3 = holder.getView<TextView>(R.id.tvDiZhiValue3)
        val tvDiZhiValue4 = holder.getView<TextView>(R.id.tvDiZhiValue4)
        val tvDiZhiValue5 = holder.getView<TextView>(R.id.tvDiZhiValue5)

        bindColoredText(tvDiZhiValue2, item.diZhiYear, item)
        bindColoredText(tvDiZhiValue3, item.diZhiMonth, item)
        bindColoredText(tvDiZhiValue4, item.diZhiDay, item)
        bindColoredText(tvDiZhiValue5, item.diZhiHour, item)


    }


}
