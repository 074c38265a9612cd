package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

/**
 * item is a drawable resource id shown as one image.
 */
class ImageTipsAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_image_tips) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.ivImage, item)
    }
}
