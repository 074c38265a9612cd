/*
 * Shows each tool entry as just its image; nothing else from the model is bound.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.OtherToolsModel

class OtherToolsAdapter :
    CheckableAdapter<OtherToolsModel, BaseViewHolder>(R.layout.item_other_tools) {

    override fun convert(holder: BaseViewHolder, item: OtherToolsModel) {
        holder.setImageResource(R.id.ivItem, item.imageRes)
    }
}
