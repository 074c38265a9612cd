/*
 * Binds one row of the four-pillar table into item_cs_middle_info1, with title rows and data rows
 * styled differently. A title row is gray 14sp text, and its zang gan cell becomes a throttled
 * toggle. A data row gets element icons, stem colours and a coloured, line-broken list of hidden
 * stems. The caller sets `lineCount` before binding, and it sizes the zang gan cell. `selected`
 * holds the toggle state between binds: `ThrottleClickListener` flips it, reports the new value
 * through `onHoldOn`, and writes it back so the next bind restores it.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.DensityUtil

class BaZiMiddleInfo1Adapter(var selected: Boolean, val onHoldOn: (Boolean) -> Unit) :
    CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_cs_middle_info1) {

    /**
     * Read on every bind, so a change reaches only rows bound afterwards. A value of 1 or less
     * selects the fixed height.
     */
    var lineCount: Int = 1

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvTitle1 = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val ivTianGanWuXing = holder.getView<ImageView>(R.id.ivTianGanWuXing)
        val tvZhuXing = holder.getView<TextView>(R.id.tvZhuXing)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        val ivDiZhiWuXing = holder.getView<ImageView>(R.id.ivDiZhiWuXing)
        val tvZangGan = holder.getView<TextView>(R.id.tvZangGan)
        tvTitle1.text = item.title
        tvTianGan.text = item.tianGan
        tvZhuXing.text = item.zhuXin
        tvDiZhi.text = item.diZhi
        tvZangGan.text = item.zangGan
        val liveHeight: Int
        // Each dp term is converted to px separately. For example, lineCount 3 gives 8 + 3×14 +
        // 3×8 = 74 dp. Any count of 1 or less gives 8 + 19×2 = 46 dp.
        if (lineCount > 1) {
            liveHeight =
                DensityUtil.dpToPx(context, 8F) + (lineCount * DensityUtil.dpToPx(
                    context,
                    14f
                ) + lineCount * DensityUtil.dpToPx(context, 8f))
        } else {
            liveHeight =
                DensityUtil.dpToPx(context, 8f) + DensityUtil.dpToPx(context, 19f) * 2
        }
        // The height is set on every bind, so a recycled view takes the current lineCount rather
        // than the one it was last bound with.
        tvZangGan.height = liveHeight
        if (item.isTitle) {
            tvTitle1.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvTitle1.textSize = 14F
            tvTianGan.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvTianGan.textSize = 14F
            tvZhuXing.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvZhuXing.textSize = 14F
            tvDiZhi.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvDiZhi.textSize = 14F
            tvZangGan.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvZangGan.textSize = 14F
            tvZangGan.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                context.getDrawable(R.drawable.icon_senior_zang_gan)
            )
            val paddingBottom: Int
            // Only counts above 2 grow the padding. For lineCount 3 (74 dp high) it is 10 dp plus
            // a quarter of the px height, about 28 dp; otherwise it is a flat 6 dp.
            if (lineCount > 2) {
                paddingBottom =
                    DensityUtil.dpToPx(context, 10F) + liveHeight / 4
            } else {
                paddingBottom = DensityUtil.dpToPx(context, 6f)
            }

            tvZangGan.setPadding(
                tvZangGan.paddingLeft,
                tvZangGan.paddingTop,
                tvZangGan.paddingRight,
                paddingBottom,
            )
            // A new throttled listener is set on every bind. The 400 ms window is tracked per view
            // through ClickUtils, so it survives the listener being replaced.
            tvZangGan.setOnClickListener(ThrottleClickListener(tvZangGan, 400, tvZangGan, this))
            // Restores the adapter-level toggle state, so a rebound title view shows what the user
            // last chose.
            tvZangGan.isSelected = selected
        } else {
            //设置五行的icon
            ivTianGanWuXing.setImageResource(
                AlmanacUtil.elementIcon(item.tianGan)
            )
            ivDiZhiWuXing.setImageResource(
                AlmanacUtil.elementIcon(item.diZhi)
            )
            val zangGanList = item.zangGanList
            val count = zangGanList.size
            val spanUtils = SpanUtils()
            var index = 0
            // Each entry adds its first character (the stem) and then that stem's element, both in
            // the stem's colour.
            for (itemStr in zangGanList) {
                //天干
                var substring = itemStr.substring(0, 1)
                spanUtils.append(substring)
                spanUtils.setForegroundColor(
                    ContextCompat.getColor(
                        context,
                        AlmanacUtil.stemColor(substring)
                    )
                )
                val stemToElement = AlmanacUtil.stemToElement(substring)
                spanUtils.append(stemToElement)
                spanUtils.setForegroundColor(
                    ContextCompat.getColor(
                        context,
                        AlmanacUtil.stemColor(substring)
                    )
                )
                //一行的情况
                if (count == 1) {
                    spanUtils.appendLine()

                }
                if (index < count - 1) {
                    spanUtils.appendLine()
                }
                index++
            }

            // Replaces the plain text set from `item.zangGan` earlier in this bind.
            tvZangGan.text = spanUtils.create()
            //天干颜色
            tvTianGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
            tvTianGan.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
            //地支颜色
            tvDiZhi.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
            tvDiZhi.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)
            //藏干
            tvZangGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.zangGan)))
        }
    }

    fun onPlaceholder(index: Int) {
    }

    /**
     * Shares its throttle timestamp with any other `ClickUtils` user of the same view, because the
     * last click time is kept per view rather than per listener.
     */
    class ThrottleClickListener(
        private val view: View,
        private val interval: Long,
        private val textView: TextView,
        private val adapter: BaZiMiddleInfo1Adapter
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis: Long = System.currentTimeMillis()
            //view没有设置或已过波动期，否则不生效
            if (currentTimeMillis - ClickUtils.getLastClickTime(view) > interval || view is Checkable) {
                //重设准入标准间隔
                ClickUtils.setLastClickTime(view, currentTimeMillis)
                //执行点击操作
                view as TextView
                // Order matters: flip the view, then report the new state to the callback, then
                // store it for the next bind.
                textView.isSelected = !textView.isSelected
                adapter.onHoldOn.invoke(textView.isSelected)
                adapter.selected = textView.isSelected
            }

        }

    }
}
