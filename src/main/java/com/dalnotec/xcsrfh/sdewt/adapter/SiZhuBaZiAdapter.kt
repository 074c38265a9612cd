/*
 * Binds each string item as the text of tvItem.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

class SiZhuBaZiAdapter :
    CheckableAdapter<String, BaseViewHolder>(R.layout.item_si_zhu_ba_zi) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvItem,item)
    }
}
