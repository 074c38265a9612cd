/*
 * Lists CommonModel titles for a popup with one TextView per row, and sets baseCheckPosition to 0
 * when the adapter is created.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.CommonModel

class CommonPopupAdapter : CheckableAdapter<CommonModel, BaseViewHolder>(R.layout.item_popup_window_list) {
    init {
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: CommonModel) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        tvTitle.text = item.title
    }

}
