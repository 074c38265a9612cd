/*
 * Binds xinYun, kongWang, naYin and xun from BaZiListOnSiZhuModel into four TextViews. Title rows
 * are painted gray at 14sp. Data rows underline tvXingYun only while App reports underlining as
 * enabled.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Paint
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel

class SeniorInfoAdapter : CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_cs_senior_info2) {

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvXingYun = holder.getView<TextView>(R.id.tvXingYun)
        val tvKongWang = holder.getView<TextView>(R.id.tvKongWang)
        val tvNaYin = holder.getView<TextView>(R.id.tvNaYin)
        val tvXun = holder.getView<TextView>(R.id.tvXun)

        tvXingYun.text = item.xinYun
        tvKongWang.text = item.kongWang
        tvNaYin.text = item.naYin
        tvXun.text = item.xun
        // A reused row starts without the underline that only data rows may take.
        tvXingYun.paintFlags = tvXingYun.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        //标题
        if (item.isTitle) {
            applyGrayStyle(tvXingYun)
            applyGrayStyle(tvKongWang)
            applyGrayStyle(tvNaYin)
            applyGrayStyle(tvXun)
        } else {
            // The flag is read on every bind, so switching it on or off shows once the rows are
            // bound again. ANTI_ALIAS_FLAG is added together with the underline.
            if(App.getInstance().isUnderlineEnabled()){
                tvXingYun.paintFlags = (tvXingYun.paintFlags or Paint.ANTI_ALIAS_FLAG or Paint.UNDERLINE_TEXT_FLAG)
            }
        }
    }

    private fun applyGrayStyle(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
        textView.textSize = 14f
    }
}
