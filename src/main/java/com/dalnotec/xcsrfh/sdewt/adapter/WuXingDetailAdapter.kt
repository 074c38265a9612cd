/*
 * Binds rows of a three-column five-element table. The row at position 0 is drawn as a header with
 * a gray_E9 background and black text in all three columns. The other rows alternate white and
 * default_bg backgrounds. In those rows the first column is colored from the element title by
 * AlmanacUtil.elementColor, and the other two columns use black999.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SCDetailItemModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class WuXingDetailAdapter :
    CheckableAdapter<SCDetailItemModel, BaseViewHolder>(R.layout.item_sc_detail_wu_xing) {
    override fun convert(holder: BaseViewHolder, item: SCDetailItemModel) {

        val tvValue1 = holder.getView<TextView>(R.id.tvValue1)
        val tvValue2 = holder.getView<TextView>(R.id.tvValue2)
        val tvValue3 = holder.getView<TextView>(R.id.tvValue3)


        // Colors are reset on every bind before the position check, so a recycled header holder
        // does not carry black text onto a body row.
        tvValue1.setTextColor(
            ContextCompat.getColor(
                context, AlmanacUtil.elementColor(item.title)
            )
        )
        tvValue2.setTextColor(ContextCompat.getColor(context, R.color.black999))
        tvValue3.setTextColor(ContextCompat.getColor(context, R.color.black999))

        // Style depends on row position, so bindingAdapterPosition must be the item's place in
        // this table.
        when (holder.bindingAdapterPosition) {
            0 -> {
                holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.gray_E9))
                tvValue1.setTextColor(ContextCompat.getColor(context, R.color.black))
                tvValue2.setTextColor(ContextCompat.getColor(context, R.color.black))
                tvValue3.setTextColor(ContextCompat.getColor(context, R.color.black))

            }

            else -> {

                // Odd rows are white and even body rows use default_bg; for example, positions 1
                // and 3 are white and positions 2 and 4 use default_bg.
                if (holder.bindingAdapterPosition % 2 == 1) {
                    holder.setBackgroundColor(R.id.viewItemBg, ContextCompat.getColor(context, R.color.white))
                } else {
                    holder.setBackgroundColor(
                        R.id.viewItemBg, ContextCompat.getColor(context, R.color.default_bg)
                    )
                }
            }
        }
        tvValue1.text = item.title
        tvValue2.text = item.case1
        tvValue3.text = item.case2
    }


}
