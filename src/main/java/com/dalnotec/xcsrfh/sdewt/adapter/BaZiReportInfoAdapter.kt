/*
 * Binds one row of the report's pillar table into item_cs_report_info, with six text cells. Title
 * rows set every cell to gray 14sp with a normal typeface. Data rows colour the stem and branch
 * cells by `AlmanacUtil.stemColor`, put the matching element icon on their right, and switch them
 * to the bold `MainActivity` typeface.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Typeface
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class BaZiReportInfoAdapter :
    CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_cs_report_info) {

    /**
     * Sets all four compound drawables at once, so any left, top or bottom drawable is cleared and
     * only the right one remains.
     */
    private fun setIconRight(textView: TextView, res: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ContextCompat.getDrawable(context, res), null
        )
    }

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvTitle1 = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val tvZhuXing = holder.getView<TextView>(R.id.tvZhuXing)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        val tvKongWang = holder.getView<TextView>(R.id.tvKongWang)
        val tvNaYin = holder.getView<TextView>(R.id.tvNaYin)
        tvTitle1.text = item.title
        tvTianGan.text = item.tianGan
        tvZhuXing.text = item.zhuXin
        tvDiZhi.text = item.diZhi
        tvKongWang.text = item.kongWang
        tvNaYin.text = item.naYin
        // The typeface reset is needed because data rows set bold. Without it, a recycled holder
        // that last showed a data row would show this title row in bold.
        if (item.isTitle) {
            tvTitle1.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvTitle1.textSize = 14F
            tvTitle1.setTypeface(null, Typeface.NORMAL)
            tvTianGan.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvTianGan.textSize = 14F
            tvTianGan.setTypeface(null, Typeface.NORMAL)
            tvZhuXing.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvZhuXing.textSize = 14F
            tvZhuXing.setTypeface(null, Typeface.NORMAL)
            tvDiZhi.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvDiZhi.textSize = 14F
            tvDiZhi.setTypeface(null, Typeface.NORMAL)
            tvKongWang.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvKongWang.textSize = 14F
            tvKongWang.setTypeface(null, Typeface.NORMAL)
            tvNaYin.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvNaYin.textSize = 14F
            tvNaYin.setTypeface(null, Typeface.NORMAL)
        } else {
            //天干
            tvTianGan.setTextColor(
                ContextCompat.getColor(
                    context,
                    AlmanacUtil.stemColor(item.tianGan)
                )
            )
            //地支
            tvDiZhi.setTextColor(
                ContextCompat.getColor(
                    context,
                    AlmanacUtil.stemColor(item.diZhi)
                )
            )
            //设置五行的icon
            setIconRight(
                tvTianGan,
                AlmanacUtil.elementIcon(item.tianGan)
            )
            setIconRight(
                tvDiZhi,
                AlmanacUtil.elementIcon(item.diZhi)
            )
            // Uses the activity's shared typeface rather than null, unlike the title branch, so
            // stem and branch text differ in font as well as weight.
            tvTianGan.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
            //地支
            tvDiZhi.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
        }
    }
}
