/*
 * Binds a category node of the 择吉 list: its title always, and an icon only when the model has a
 * nonzero drawable resource.
 */
package com.dalnotec.xcsrfh.sdewt.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayTypeModel

/** Category row (icon and name) of the 择吉 list; item type 0. */
class CheckLuckyDayTypeProvider : BaseNodeProvider() {
    override val itemViewType: Int = 0
    override val layoutId: Int = R.layout.item_check_lucky_day_type

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val model = item as CheckLuckyDayTypeModel
        helper.setText(R.id.tvTitle, model.title)
        // A zero iconRes hides the view rather than loading resource 0, and each bind resets
        // visibility on a recycled holder.
        helper.setGone(R.id.ivIcon, model.iconRes == 0)
        if (model.iconRes != 0) helper.setImageResource(R.id.ivIcon, model.iconRes)
    }
}
