/*
 * Shows a list of drawable resource ids in item_divider rows; Glide's load(Int) treats each item
 * as a resource id and loads it into btn_img.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

class DividerAdapter : CheckableAdapter<Int, BaseViewHolder>(R.layout.item_divider) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        Glide.with(context).load(item)
                .into(holder.getView<ImageView>(R.id.btn_img))
    }
}
