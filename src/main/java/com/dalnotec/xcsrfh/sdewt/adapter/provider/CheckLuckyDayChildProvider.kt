/*
 * Binds a child node of the 择吉 node list by casting it to CheckLuckyDayChildModel and showing its
 * title.
 */
package com.dalnotec.xcsrfh.sdewt.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayChildModel

/** One 宜 item (e.g. 嫁娶) under a category; item type 1. */
class CheckLuckyDayChildProvider : BaseNodeProvider() {
    override val itemViewType: Int = 1
    override val layoutId: Int = R.layout.item_check_lucky_day_child

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // Any node routed to this provider must be a CheckLuckyDayChildModel, or the cast throws.
        helper.setText(R.id.tvTitle, (item as CheckLuckyDayChildModel).title)
    }
}
