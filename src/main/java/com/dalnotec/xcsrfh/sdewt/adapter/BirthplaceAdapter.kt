/*
 * Binds each birthplace entry as a title and value text pair; convert sets only these two texts,
 * with no colour or check state.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.BirthplaceModel

/**
 * 出生地信息
 *
 */

class BirthplaceAdapter : CheckableAdapter<BirthplaceModel, BaseViewHolder>(R.layout.item_birthplace) {

    override fun convert(holder: BaseViewHolder, item: BirthplaceModel) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvValue, item.value)
    }
}
