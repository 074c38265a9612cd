/*
 * Binds three-column rows in which row 0 is a grey header with black, single-line,
 * middle-ellipsized values, while later rows alternate white and default backgrounds with grey
 * multi-line values. Space-separated values in case1 and case2 are split onto separate lines
 * before display.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SCDetailItemModel

class ScDetailWuXingAdapter : CheckableAdapter<SCDetailItemModel, BaseViewHolder>(R.layout.item_sc_detail_wu_xing) {
    override fun convert(holder: BaseViewHolder, item: SCDetailItemModel) {
        val tvValue1 = holder.getView<TextView>(R.id.tvValue1)
        val tvValue2 = holder.getView<TextView>(R.id.tvValue2)
        val tvValue3 = holder.getView<TextView>(R.id.tvValue3)

        // Parity sets the background first; row 0 then overrides it with grey below.
        if (holder.bindingAdapterPosition % 2 == 1) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.white))
        } else {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.default_bg))
        }
        if (holder.bindingAdapterPosition == 0) {
            holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.gray_E9))

            tvValue2.setTextColor(ContextCompat.getColor(context, R.color.black))
            tvValue3.setTextColor(ContextCompat.getColor(context, R.color.black))

            tvValue2.isSingleLine = true
            tvValue2.ellipsize = TextUtils.TruncateAt.MIDDLE
            tvValue3.isSingleLine = true
            tvValue3.ellipsize = TextUtils.TruncateAt.MIDDLE
        } else {
            tvValue2.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvValue3.setTextColor(ContextCompat.getColor(context, R.color.gray_95))

            // Both branches set colour and line mode because holders are recycled; without this
            // reset a data row reusing the header's holder would stay single-line.
            tvValue2.isSingleLine = false
            tvValue3.isSingleLine = false
        }

        // E.g. "a b" becomes two lines; an empty value stays empty and is shown as "/".
        val s1 = item.case1.replace(" ", "\n")
        val s2 = item.case2.replace(" ", "\n")
        tvValue1.text = item.title
        tvValue2.text = if (TextUtils.isEmpty(s1)) "/" else s1
        tvValue3.text = if (TextUtils.isEmpty(s2)) "/" else s2
    }
}
