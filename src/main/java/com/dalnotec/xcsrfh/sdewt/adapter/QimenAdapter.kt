/*
 * Fills each DunjiaVosModel cell with baShen, jiuXing, tianPan, baMeng and diPan text, and shades
 * the cell background by position. jiuXing is highlighted blue and bold when it equals zhiFu, and
 * baMeng when it equals zhiShi. layoutMode, zhiFu and zhiShi come from the constructor or the
 * setters and are read at bind time.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.DunjiaVosModel

class QimenAdapter(
    private var layoutMode: Int = 0,
    private var zhiFu: String = "",
    private var zhiShi: String = ""
) :
    CheckableAdapter<DunjiaVosModel, BaseViewHolder>(R.layout.item_qimen) {

    override fun convert(holder: BaseViewHolder, item: DunjiaVosModel) {

        holder.setText(R.id.tv_1, item.baShen)
        val tv2 = holder.getView<TextView>(R.id.tv_2)
        tv2.text = item.jiuXing.toString()
        // Reset to plain black first, so a recycled cell does not keep a highlight from an earlier
        // item; tv4 gets the same reset below.
        tv2.setTextColor(ContextCompat.getColor(context, R.color.black444))
        tv2.setTypeface(null, Typeface.NORMAL)
        holder.setText(R.id.tv_3, item.tianPan)
        val tv4 = holder.getView<TextView>(R.id.tv_4)
        tv4.text = item.baMeng.toString()
        tv4.setTextColor(ContextCompat.getColor(context, R.color.black444))
        tv4.setTypeface(null, Typeface.NORMAL)
        holder.setText(R.id.tv_5, item.diPan)

        if (item.jiuXing == zhiFu) {
            tv2.setTextColor(ContextCompat.getColor(context, R.color.color_066CE8))
            tv2.setTypeface(null, Typeface.BOLD)
        }
        if (item.baMeng == zhiShi) {
            tv4.setTextColor(ContextCompat.getColor(context, R.color.color_066CE8))
            tv4.setTypeface(null, Typeface.BOLD)
        }

        val icon = holder.getView<ImageView>(R.id.icon)
        // The icon shows only when isMaXing is exactly 1, and GONE frees its space.
        if (item.isMaXing == 1) {
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }

        val cl = holder.getView<ConstraintLayout>(R.id.cl)
        // layoutMode 1 shades positions 0, 3, 6 and 7; any other mode shades 1, 2, 5 and 8; all
        // other cells are white. getItemPosition looks the item up in the data, so equal items
        // take the position of the first match.
        if (layoutMode == 1) {
            when (getItemPosition(item)) {
                0, 3, 6, 7 -> {
                    cl.setBackgroundResource(R.color.color_F5F5F5)
                }

                else -> {
                    cl.setBackgroundResource(R.color.white)
                }
            }
        } else {
            when (getItemPosition(item)) {
                1, 2, 5, 8 -> {
                    cl.setBackgroundResource(R.color.color_F5F5F5)
                }

                else -> {
                    cl.setBackgroundResource(R.color.white)
                }
            }
        }
    }

    /**
     * These setters only store values. Cells change on the next bind, so refresh the list after
     * calling them.
     */
    fun setLayoutMode(layoutMode: Int) {
        this.layoutMode = layoutMode
    }

    fun setZhiFu(zhiFu: String) {
        this.zhiFu = zhiFu
    }

    fun setZhiShi(zhiShi: String) {
        this.zhiShi = zhiShi
    }

}
