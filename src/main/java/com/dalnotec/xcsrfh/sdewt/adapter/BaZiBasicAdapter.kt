/*
 * Fills each chart row from a BaZiListOnSiZhuModel, writing its title, tianGan, zhuXin, diZhi,
 * zangGan, naYin, xun and itemLunarDate strings into fixed TextViews. The caller sets rowCount
 * through setRowCount, and convert uses it to give the tvZangGan cell the same height in every
 * row. Title rows are painted gray at 14sp. Data rows rebuild tvZangGan as a styled span from
 * zangGanList and fuXingList, and color the stem and branch text through AlmanacUtil.stemColor.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.DensityUtil
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils

/**
 * 八字基础信息
 */
class BaZiBasicAdapter : CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_personal_calendar_basic) {
    /**
     * 藏干的行数
     */
    private var rowCount: Int = 1

    /**
     * Read only inside convert and nothing here asks the list to redraw, so set it before the data
     * is bound or refresh the list afterwards.
     */
    fun setRowCount(mRowCount: Int) {
        this.rowCount = mRowCount
    }

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvTitle1 = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val tvZhuXing = holder.getView<TextView>(R.id.tvZhuXing)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        val tvZangGan = holder.getView<TextView>(R.id.tvZangGan)
        val tvNaYin = holder.getView<TextView>(R.id.tvNaYin)
        val tvXun = holder.getView<TextView>(R.id.tvXun)
        val tvItemAdd = holder.getView<ImageView>(R.id.tvItemAdd)
        val tvItemSub = holder.getView<ImageView>(R.id.tvItemSub)
        val tvItemDateTime = holder.getView<TextView>(R.id.tvItemDateTime)
        // Only the 流日 and 流时 rows show the add and sub icons. Other rows use INVISIBLE rather than
        // GONE, so the icons keep their space and the columns stay aligned.
        if (TextUtils.equals(item.title, "流日") || TextUtils.equals(item.title, "流时")) {
            tvItemAdd.visibility = View.VISIBLE
            tvItemSub.visibility = View.VISIBLE
        } else {
            tvItemAdd.visibility = View.INVISIBLE
            tvItemSub.visibility = View.INVISIBLE
        }
        tvItemDateTime.text = item.itemLunarDate
        tvTitle1.text = item.title
        tvTianGan.text = item.tianGan
        tvZhuXing.text = item.zhuXin
        tvDiZhi.text = item.diZhi
        tvZangGan.text = item.zangGan
        tvNaYin.text = item.naYin
        tvXun.text = item.xun
        // With more than one line the height grows by 21dp per line plus 8dp, so rowCount 3 gives
        // 3×14 + 3×7 + 8 = 71dp. A single line stays at 14dp. Each term is converted to pixels on
        // its own, so the total may differ by rounding from converting 71dp at once.
        tvZangGan.height = if (rowCount > 1) {
            rowCount * DensityUtil.dp2px(context, 14f) + rowCount * DensityUtil.dp2px(context, 7f) + DensityUtil.dp2px(context, 8f)
        } else {
            DensityUtil.dp2px(context, 14f)
        }
        //标题
        if (item.isTitle) {
            applyGrayStyle(tvTitle1)
            applyGrayStyle(tvTianGan)
            applyGrayStyle(tvZhuXing)
            applyGrayStyle(tvDiZhi)
            applyGrayStyle(tvZangGan)
            applyGrayStyle(tvNaYin)
            applyGrayStyle(tvXun)
        } else {
            val cangGan = item.zangGanList
            val fuxingList = item.fuXingList
            val fushuZgLen = fuxingList.size
            val cangGanLen = cangGan.size
            val span = SpanUtils()
            // Each zangGanList entry adds its first character colored by stemColor, then the
            // fuXingList entry with the same index in small black444 text when one exists. One
            // entry gets a trailing space. With more entries the spaces go only between them, so
            // two entries give stem0 suffix0, a space, then stem1 suffix1.
            for ((i, s) in cangGan.withIndex()) {
                val stem = s.substring(0, 1)
                span.append(stem)
                span.setForegroundColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(stem)))
                if (i < fushuZgLen) {
                    span.append(fuxingList[i])
                    span.setFontSize(10, true)
                    span.setForegroundColor(ContextCompat.getColor(context, R.color.black444))
                }
                if (cangGanLen == 1) {
                    span.appendSpace()
                }
                if (i < cangGanLen - 1) {
                    span.appendSpace()
                }
            }
            tvZangGan.text = span.build()
            // The plain text color set on tvZangGan below applies only where the built span sets
            // no color of its own.
            tvTianGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
            tvDiZhi.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
            tvZangGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.zangGan)))
        }
    }

    private fun applyGrayStyle(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
        textView.textSize = 14f
    }
}
