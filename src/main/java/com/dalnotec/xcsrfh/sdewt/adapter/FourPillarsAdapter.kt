/*
 * Passes each pillar model to the FourPillarsChineseEraView in its row, together with pillarStyle.
 * pillarStyle defaults to 4 and is the same for every row, and all the drawing is left to that
 * view.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiModel
import com.dalnotec.xcsrfh.sdewt.view.FourPillarsChineseEraView

/**
 * 四柱 - 四柱
 */
class FourPillarsAdapter(private val pillarStyle: Int = 4) : CheckableAdapter<SiZhuGanZhiModel, BaseViewHolder>(R.layout.item_si_zhu_gan_zhi) {

    override fun convert(holder: BaseViewHolder, item: SiZhuGanZhiModel) {
        val fourPillarsChineseEraView = holder.getView<FourPillarsChineseEraView>(R.id.viewFourPillars)
        fourPillarsChineseEraView.setPillarsModel(item, pillarStyle)
    }
}
