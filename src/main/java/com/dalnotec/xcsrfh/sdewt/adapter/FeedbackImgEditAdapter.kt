/*
 * Binds the image slots of a feedback editor. An item flagged isAdd shows the add-image icon with
 * its close button hidden. Any other item loads its media path through Glide with the close button
 * shown.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackImgModel

class FeedbackImgEditAdapter :
    BaseQuickAdapter<FeedbackImgModel, BaseViewHolder>(R.layout.item_feedback_img) {
    override fun convert(holder: BaseViewHolder, item: FeedbackImgModel) {

        // Both branches set the close button's visibility, since a recycled holder may have shown
        // the other kind of item.
        if (item.isAdd) {
            holder.setImageResource(R.id.ivFeedbackImg, R.mipmap.icon_add_image)
            holder.setVisible(R.id.ivClose, false)
        } else {
            holder.setVisible(R.id.ivClose, true)
            Glide.with(context).load(item.mediaModel.path).into(holder.getView<ImageView>(R.id.ivFeedbackImg))
        }

    }
}
