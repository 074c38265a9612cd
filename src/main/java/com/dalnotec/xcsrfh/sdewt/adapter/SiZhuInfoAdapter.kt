/*
 * Binds pillar rows showing a title, a tianGan and a diZhi value each coloured via
 * AlmanacUtil.stemColor, and their star texts, then sizes the two column blocks from spans held in
 * the adapter. The spans are shared by every row and set through setTianGanSpan and setDiZhiSpan,
 * which do not refresh the list, so they must be set before rows are bound or be followed by a
 * rebind.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.DensityUtil
import com.dalnotec.xcsrfh.sdewt.entity.SCSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

class SiZhuInfoAdapter : CheckableAdapter<SCSiZhuModel, BaseViewHolder>(R.layout.item_sc_si_zhu_info) {
    private var tianGanSpan = 1
    private var diZhiSpan = 1

    override fun convert(holder: BaseViewHolder, item: SCSiZhuModel) {
        holder.setText(R.id.tvTitle1, item.title)

        holder.setText(R.id.tvTianGan, item.tianGan)
        holder.setTextColor(R.id.tvTianGan, ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
        holder.setText(R.id.tvZhuXing, item.zhuXin)

        holder.setText(R.id.tvDiZhi, item.diZhi)
        holder.setTextColor(R.id.tvDiZhi, ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
        holder.setText(R.id.tvFuXing, item.fuXin)

        val tianGanLlay: LinearLayout = holder.getView(R.id.viewTianGan)
        val diZhiLlay: LinearLayout = holder.getView(R.id.viewDiZhi)

        // A span above 1 gives span times 16dp plus span times 1dp, each converted separately,
        // e.g. span 3 gives 3×16dp + 3×1dp; a span of 1 or less gives a fixed 24dp.
        val tianGanHeight = if (tianGanSpan > 1) tianGanSpan * DensityUtil.dp2px(context, 16f) + tianGanSpan * DensityUtil.dp2px(context, 1f) else DensityUtil.dp2px(context, 24f)
        val tianGanParams: ViewGroup.LayoutParams = tianGanLlay.layoutParams
        tianGanParams.height = tianGanHeight

        val diZhiHeight = if (diZhiSpan > 1) diZhiSpan * DensityUtil.dp2px(context, 16f) + diZhiSpan * DensityUtil.dp2px(context, 1f) else DensityUtil.dp2px(context, 24f)
        val diZhiParams: ViewGroup.LayoutParams = diZhiLlay.layoutParams
        diZhiParams.height = diZhiHeight
    }

    fun setDiZhiSpan(diZhiSpan: Int) {
        this.diZhiSpan = diZhiSpan
    }

    fun setTianGanSpan(tianGanSpan: Int) {
        this.tianGanSpan = tianGanSpan
    }
}
