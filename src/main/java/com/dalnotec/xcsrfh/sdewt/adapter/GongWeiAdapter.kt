/*
 * Shows each pillar row's title, stem and branch, coloured by AlmanacUtil.stemColor, plus a palace
 * label that getPalaceName looks up from the title.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * 四柱 - 宫位
 */
class GongWeiAdapter : CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_si_zhu_gong_wei) {

    /**
     * Maps a pillar title to its palace text. The month pillar yields three labels on separate
     * lines, and any other title, including an empty one, yields an empty string, so the label
     * shows blank.
     */
    private fun getPalaceName(position: String) = when (position) {
        "年柱" -> "祖辈宫"
        "月柱" -> "事业宫\n父母宫\n兄弟宫"
        "日柱" -> "夫妻宫"
        "时柱" -> "子女宫"
        else -> ""
    }

    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        val tvInterpersonal = holder.getView<TextView>(R.id.tvInterpersonal)
        tvTitle.text = item.title
        tvTianGan.text = item.tianGan
        tvDiZhi.text = item.diZhi
        tvTianGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
        tvDiZhi.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
        // The lookup uses the title text itself, so a title must equal one of the four keys
        // exactly for a label to appear.
        tvInterpersonal.text = getPalaceName(item.title)

    }
}
