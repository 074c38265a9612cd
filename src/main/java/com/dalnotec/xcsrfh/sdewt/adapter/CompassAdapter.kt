/*
 * Binds each CompassModel to an item_compass row as a CheckableAdapter, with Glide loading the
 * model's small image URL into the btn_img view.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.CompassModel

class CompassAdapter : CheckableAdapter<CompassModel, BaseViewHolder>(R.layout.item_compass) {
    override fun convert(holder: BaseViewHolder, item: CompassModel) {
        Glide.with(context)
                .load(item.imgSmallUrl)
                .into(holder.getView<ImageView>(R.id.btn_img))
    }
}
