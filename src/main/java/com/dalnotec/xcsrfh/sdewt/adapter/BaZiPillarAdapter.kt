/*
 * Binds one pillar row per item, showing a title plus stem and branch text, each tinted with the
 * colour that AlmanacUtil.stemColor returns for that text. The row background depends on the
 * item's position compared with the itemCount passed in, so the first and last rows get their own
 * drawables.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * 四柱 - 干支信息
 * @param itemCount item数量
 */
class BaZiPillarAdapter(private val itemCount: Int) : CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_si_zhu_gan_zhi_info) {


    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val viewItem = holder.getView<ConstraintLayout>(R.id.viewItem)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle1)
        val tvTianGan = holder.getView<TextView>(R.id.tvTianGan)
        val tvDiZhi = holder.getView<TextView>(R.id.tvDiZhi)
        tvTitle.text = item.title
        tvTianGan.text = item.tianGan
        tvDiZhi.text = item.diZhi
        tvTianGan.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.tianGan)))
        tvDiZhi.setTextColor(ContextCompat.getColor(context, AlmanacUtil.stemColor(item.diZhi)))
        // Position checks run in order: position 0 gets the left drawable, the last position gets
        // the right drawable, the three positions before the last get white, and all others get
        // default_bg2. For example, with itemCount 6, position 1 gets default_bg2 and positions 2
        // to 4 get white. itemCount comes from the constructor, not the data, so it must match the
        // list size.
        if (holder.bindingAdapterPosition == 0) {
            viewItem.setBackgroundResource(R.drawable.shape_gray_left_solid8)
        } else if (holder.bindingAdapterPosition == itemCount - 1) {
            viewItem.setBackgroundResource(R.drawable.shape_white_right_solid8)
        } else if (holder.bindingAdapterPosition >= itemCount - 4) {
            viewItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        } else {
            viewItem.setBackgroundColor(ContextCompat.getColor(context, R.color.default_bg2))
        }

    }
}
