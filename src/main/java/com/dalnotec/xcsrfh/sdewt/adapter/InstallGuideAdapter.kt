/*
 * Binds each install step's number, title, content and optional image, hiding each part that the
 * step lacks. The class extends BaseQuickAdapter directly and has no check state.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.InstallGuideModel

/**
 * 安装指引
 *
 */
class InstallGuideAdapter : BaseQuickAdapter<InstallGuideModel, BaseViewHolder>(R.layout.item_install_guide) {

    override fun convert(holder: BaseViewHolder, item: InstallGuideModel) {
        holder.setText(R.id.tvStepNum, item.stepNum)
        holder.setText(R.id.tvStepTitle, item.title)
        holder.setText(R.id.tvStepContent, item.content)
        // A drawableRes of -1 marks a step with no image; in that case the view is hidden rather
        // than left showing a recycled row's picture.
        if (item.drawableRes != -1) {
            holder.setImageResource(R.id.ivStepImg, item.drawableRes)
            holder.setGone(R.id.ivStepImg, false)
        } else {
            holder.setGone(R.id.ivStepImg, true)
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title area or the
        // content.
        holder.setGone(R.id.viewTitle, TextUtils.isEmpty(item.title))
        holder.setGone(R.id.tvStepContent, TextUtils.isEmpty(item.content))
    }
}
