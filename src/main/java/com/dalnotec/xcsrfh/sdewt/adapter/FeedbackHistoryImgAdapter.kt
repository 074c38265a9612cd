/*
 * Loads each feedback image string into an ImageView with Glide, after cutting off everything from
 * the first question mark.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

class FeedbackHistoryImgAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_history_img) {
    override fun convert(holder: BaseViewHolder, item: String) {

        // For example, a.png?w=100 becomes a.png; a string without ? is used unchanged.
        val imgSrc = if (item.contains("?")) {
            item.split("?")[0]
        } else {
            item
        }

        Glide.with(context).load(imgSrc).into(holder.getView<ImageView>(R.id.ivFeedbackImg))
    }
}
