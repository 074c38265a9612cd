/*
 * Lists group names and marks selected only the row whose position equals `baseCheckPosition`,
 * leaving its appearance to the view's selected state.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel

class TypeAdapter : CheckableAdapter<TypeModel, BaseViewHolder>(R.layout.item_type) {
    override fun convert(holder: BaseViewHolder, item: TypeModel) {
        val tvName: TextView = holder.getView(R.id.tv_name)
        tvName.setText(item.groupName)
        // Set on every bind, so recycled rows lose a stale selection.
        tvName.setSelected(getItemPosition(item) == baseCheckPosition)
    }
}
