/*
 * Shows case names in a checkable list, with one special entry that acts as an "add" button. That
 * entry shows "+" and never shows a delete icon. The delete icon appears on the other rows only
 * after setDeletable(true).
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel

class CaseNameAdapter : CheckableAdapter<ComposingStickCaseModel, BaseViewHolder>(R.layout.item_case_name) {
    /**
     * Read only inside convert, so changing it has no visible effect until the rows are rebound,
     * which setDeletable does.
     */
    private var deletable: Boolean = false

    init {
        // A value of -1 matches no bound row's position, so no case name starts out selected.
        baseCheckPosition = -1
    }

    override fun convert(holder: BaseViewHolder, item: ComposingStickCaseModel) {

        val tvCaseName = holder.getView<TextView>(R.id.tvCaseName)

        tvCaseName.isSelected = baseCheckPosition == holder.bindingAdapterPosition
        tvCaseName.text = item.caseName

        // id -1024 marks the "add case" entry
        if (item.id == -1024L) {
            tvCaseName.text="+"
        } else {
            tvCaseName.text = item.caseName
        }
        // Hides the delete icon unless deleting is enabled and the row is not the add entry.
        holder.setGone(R.id.ivDelete, !(deletable && item.id != -1024L))
    }

    fun setDeletable(deletable: Boolean) {
        this.deletable=deletable
        // Re-submits the current data so every visible row is rebound and picks up the new flag.
        setList(data)
    }
}
