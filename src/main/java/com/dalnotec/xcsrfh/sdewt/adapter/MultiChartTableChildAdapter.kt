/*
 * Fills the cells of one table row, coloring each value according to a style code. It also draws a
 * vertical divider after each cell except the last, and a horizontal divider below unless the row
 * is the last one.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.MultiChartTableChildModel1
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils

/**
 * The parent adapter supplies cellStyle, lastColumnIndex as the child count minus one, and lastRow
 * from its own item.
 */
class MultiChartTableChildAdapter(
    private var cellStyle: Int,
    private val lastColumnIndex: Int,
    private val lastRow: Boolean,
) : CheckableAdapter<MultiChartTableChildModel1, BaseViewHolder>(R.layout.item_multi_chart_table_child) {

    override fun convert(holder: BaseViewHolder, item: MultiChartTableChildModel1) {
        val tvMultiChartCell = holder.getView<TextView>(R.id.tvMultiChartCell)
        // Set first as plain text. Style 1 later replaces it with a span that adds the second
        // value.
        tvMultiChartCell.text = item.value1

        // Title cells always use gray and skip the style switch.
        if (item.isCellTitle) {
            tvMultiChartCell.setTextColor(ContextCompat.getColor(context, R.color.black999))
        } else {

            when (cellStyle) {
                2 -> {
                    tvMultiChartCell.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                }
                3 -> {
                    tvMultiChartCell.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.value1)))
                }
                // Builds the value, then "(value2)" only when value2 is non-empty. For example,
                // "X" with "Y" gives "X(Y)", and "X" with "" stays "X".
                1 -> {
                    val spanUtils = SpanUtils()
                    spanUtils.append(item.value1)
                    if (item.value2.isNotEmpty()) {
                        spanUtils.append("(${item.value2})")
                    }
                    spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    tvMultiChartCell.text = spanUtils.create()
                }
                else -> {
                    // When the element lookup returns plain black, a dark gray is used instead.
                    // Any other returned color is applied as is.
                    val elementColor = AlmanacUtil.elementColor(item.value1)
                    if (elementColor == R.color.black) {
                        tvMultiChartCell.setTextColor(ContextCompat.getColor(context, R.color.black444))
                    } else {
                        tvMultiChartCell.setTextColor(ContextCompat.getColor(context, elementColor))
                    }
                }
            }
        }

        // With 5 cells, lastColumnIndex is 4, so only the cell at position 4 (or beyond) hides its
        // vertical divider.
        holder.setVisible(R.id.lineV1, !(holder.bindingAdapterPosition >= lastColumnIndex))
        holder.setVisible(R.id.lineH1, !lastRow)
    }

}
