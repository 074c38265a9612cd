/*
 * Binds a load-more list of past feedback entries. Time and content are always shown. The reply
 * block appears only when a reply message exists, and the image grid only when imgSrc yields at
 * least one entry. The grid is a nested RecyclerView that gets a fresh FeedbackHistoryImgAdapter
 * and a three-column GridLayoutManager on each bind, fed with the split image list.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.FeedbackHistoryModel

class FeedbackHistoryAdapter :
    CheckableAdapter<FeedbackHistoryModel, BaseViewHolder>(R.layout.item_feedback_history),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FeedbackHistoryModel) {
        // createTime is shown through toString, so its text is whatever that type prints.
        holder.setText(R.id.tvFeedbackTime, item.createTime.toString())
        holder.setText(R.id.tvFeedbackContent, item.contactData)

        val viewReply = holder.getView<ConstraintLayout>(R.id.viewReply)

        // TextUtils.isEmpty treats null and empty alike. Both branches set visibility because
        // holders are reused between entries.
        if (TextUtils.isEmpty(item.replyMessage)) {
            viewReply.visibility = View.GONE
        } else {
            viewReply.visibility = View.VISIBLE
            holder.setText(R.id.tvReplyContent, item.replyMessage)
            holder.setText(R.id.tvReplyTime, item.replyTime)
            val tvContactIM = holder.getView<TextView>(R.id.tvContactIM)
            // Underline and anti-aliasing are added on top of the existing paint flags.
            tvContactIM.paintFlags = (tvContactIM.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        }

        val rvHistoryImg = holder.getView<RecyclerView>(R.id.rvHistoryImg)
        val tvTitle3 = holder.getView<TextView>(R.id.tvTitle3)

        // Splits on semicolons and drops only trailing empty pieces. For example, a;b; gives [a,
        // b] and an empty imgSrc gives [], but a;;b keeps its middle empty entry.
        val imgList = item.imgSrc.split(";").dropLastWhile { it.isEmpty() }


        // The list is never null here, so this only checks for emptiness; an empty list hides both
        // the grid and its title.
        if (imgList.isNullOrEmpty()) {
            rvHistoryImg.visibility = View.GONE
            tvTitle3.visibility = View.GONE
        } else {
            tvTitle3.visibility = View.VISIBLE
            rvHistoryImg.visibility = View.VISIBLE
            val feedbackHistoryImgAdapter = FeedbackHistoryImgAdapter()
            rvHistoryImg.layoutManager = GridLayoutManager(context, 3)
            rvHistoryImg.adapter = feedbackHistoryImgAdapter
            feedbackHistoryImgAdapter.setList(imgList)
        }

    }


}
