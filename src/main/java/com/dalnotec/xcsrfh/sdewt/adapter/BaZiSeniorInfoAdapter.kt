/*
 * Binds rows of a second chart view from BaZiListOnSiZhuModel: title, tianGan, zhuXin, diZhi and a
 * styled zangGan cell whose height follows lineCount. In the title row the zangGan cell works as a
 * toggle. ThrottleClickListener flips its selected state, reports it through onHoldOn and writes
 * it back into the adapter's selected field. Each later bind copies that field onto the view, so
 * the state survives rebinding and recycling. The line views show only for the 大运, 小运 and 胎元 rows,
 * and data rows draw stem and branch text bold in MainActivity's typeface.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.DensityUtil
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils

/**
 * selected holds the toggle state that each bind restores onto the title row's zangGan cell.
 * onHoldOn receives every change of that state.
 */
class BaZiSeniorInfoAdapter(private var selected: Boolean, private val onHoldOn: (Boolean) -> Unit) :
    CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_cs_senior_info1) {
    /**
     * 藏干的行数
     */
    private var lineCount = 1

    /**
     * Read only during convert, so set it before the rows are bound.
     */
    fun setLineCount(mLineCount: Int) {
        this.lineCount = mLineCount
    }

    /**
     * Also resets the typeface, because a recycled view may still carry the bold face that data
     * rows set on tvTianGan and tvDiZhi.
     */
    private fun applyGrayStyle(textView: TextView) {
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
        textView.textSize = 14f
        textView.setTypeface(null, Typeface.NORMAL)
    }

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        // lineTitle, lineZhuXing, lineTianGan and lineDiZhi show only for these three titles.
        val visible = TextUtils.equals("大运", item.title)
                || TextUtils.equals("小运", item.title)
                || TextUtils.equals("胎元", item.title)
        holder.setVisible(R.id.lineTitle, visible)
        holder.setVisible(R.id.lineZhuXing, visible)
        holder.setVisible(R.id.lineTianGan, visible)
        holder.setVisible(R.id.lineDiZhi, visible)
        val tvTitle1 = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val tvZhuXing = holder.getView<TextView>(R.id.tvZhuXing)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        val tvZangGan = holder.getView<TextView>(R.id.tvZangGan)
        tvTitle1.text = item.title
        tvTianGan.text = item.tianGan
        tvZhuXing.text = item.zhuXin
        tvDiZhi.text = item.diZhi
        tvZangGan.text = item.zangGan
        // Two or more lines get 8dp plus 19dp per line, so lineCount 3 gives 8 + 21 + 36 = 65dp.
        // One line falls back to 8 + 19×2 = 46dp, the same as lineCount 2.
        val zangGanHeight = if (lineCount > 1) {
            DensityUtil.dp2px(context, 8f) + lineCount * DensityUtil.dp2px(context, 7f) + lineCount * DensityUtil.dp2px(context, 12f)
        } else {
            DensityUtil.dp2px(context, 8f) + DensityUtil.dp2px(context, 19f) * 2
        }
        tvZangGan.height = zangGanHeight
        //标题
        if (item.isTitle) {
            applyGrayStyle(tvTitle1)
            applyGrayStyle(tvTianGan)
            applyGrayStyle(tvZhuXing)
            applyGrayStyle(tvDiZhi)
            applyGrayStyle(tvZangGan)
            // The drawable sits below the text, and the bottom padding computed next sets the gap
            // beneath it.
            tvZangGan.setCompoundDrawablesWithIntrinsicBounds(null, null, null, context.getDrawable(R.drawable.icon_senior_zang_gan))
            // Above two lines the padding grows with the cell: lineCount 3 gives 10dp plus a
            // quarter of the 65dp height, about 26dp. Otherwise it stays at 6dp.
            val bottomPadding = if (lineCount > 2) {
                DensityUtil.dp2px(context, 10f) + zangGanHeight / 4
            } else {
                DensityUtil.dp2px(context, 6f)
            }
            tvZangGan.setPadding(
                tvZangGan.paddingLeft,
                tvZangGan.paddingTop,
                tvZangGan.paddingRight,
                bottomPadding
            )
            // A new listener is attached on every bind. It holds this adapter so it can push the
            // toggled state back.
            tvZangGan.setOnClickListener(ThrottleClickListener(tvZangGan, 400L, tvZangGan, this))
            // Restores the toggle from the adapter field, so a rebound or recycled title row shows
            // the last chosen state.
            tvZangGan.isSelected = selected
        } else {
            val cangGan = item.zangGanList
            val fuxingList = item.fuXingList
            val fushuZgLen = fuxingList.size
            val cangGanLen = cangGan.size
            val span = SpanUtils()
            for ((i, s) in cangGan.withIndex()) {
                // Entries of one character or less are skipped whole, separator included. The
                // fuXingList lookup still uses the original index i.
                if (s.length > 1) {
                    val stem = s.substring(0, 1)
                    span.append(stem)
                    span.setForegroundColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(stem)))
                    if (i < fushuZgLen) {
                        span.append(fuxingList[i])
                        span.setFontSize(8, true)
                        span.setForegroundColor(ContextCompat.getColor(context, R.color.black444))
                    }
                    if (cangGanLen == 1) {
                        span.appendSpace()
                    }
                    if (i < cangGanLen - 1) {
                        span.appendSpace()
                    }
                }
            }
            tvZangGan.text = span.build()
            tvTianGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
            tvTianGan.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
            tvDiZhi.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
            tvDiZhi.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
            tvZangGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.zangGan)))
        }
    }

    fun reserveLineCount(count: Int) {
    }

    /**
     * 防抖点击：切换藏干的选中状态并回调
     */
    class ThrottleClickListener(
        private val clickTarget: View,
        private val interval: Long,
        private val textView: TextView,
        private val adapter: BaZiSeniorInfoAdapter,
    ) : View.OnClickListener {

        /**
         * Uses the last time ClickUtils stores for the target view. With an interval of 400,
         * clicks at 0 and 300 ms accept only the first, while a click at 450 passes because 450 >
         * 400. A Checkable target skips the time check. An accepted click records its time, flips
         * the selection, calls onHoldOn with the new state, then stores that state in the adapter.
         */
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val lastClickTime = ClickUtils.getLastClickTime(clickTarget)
            if (currentTime - lastClickTime > interval || clickTarget is Checkable) {
                ClickUtils.setLastClickTime(clickTarget, currentTime)
                textView.isSelected = !textView.isSelected
                adapter.getOnHoldOn().invoke(textView.isSelected)
                adapter.setSelectedState(textView.isSelected)
            }
        }
    }

    fun getOnHoldOn(): (Boolean) -> Unit {
        return onHoldOn
    }


    /**
     * Only stores the flag; the listener has already updated the view, and the next bind reapplies
     * the flag.
     */
    fun setSelectedState(selected: Boolean) {
        this.selected = selected
    }

}
