/*
 * Lists the groups in a bottom popup and keeps the checked row in the adapter's baseCheckPosition.
 * Each tap moves that mark, and OK reads it back.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.lxj.xpopup.core.BottomPopupView
import com.dalnotec.xcsrfh.sdewt.adapter.TypeAdapter
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import kotlinx.android.synthetic.main.dialog_remove_group.view.*

/**
 * Picks the group a case moves to. The case's current group starts checked; onSelect gets the id
 * of another group only.
 */
class RemoveGroupDialog(
    mContext: Context,
    private val groupId: Long,
    private val groups: List<TypeModel>,
    private val onSelect: (Long) -> Unit
) : BottomPopupView(mContext) {

    override fun getImplLayoutId(): Int = R.layout.dialog_remove_group

    override fun onCreate() {
        super.onCreate()
        val adapter = TypeAdapter()
        rvGroup.layoutManager = LinearLayoutManager(context)
        rvGroup.adapter = adapter
        // The adapter gets its own copy of the list, not the caller's list.
        adapter.setList(ArrayList(groups))
        // This is -1 when groupId is not among the groups.
        adapter.baseCheckPosition = groups.indexOfFirst { it.id == groupId }
        adapter.setOnItemClickListener { _, _, position -> adapter.updateCheckPosition(position) }
        ivClose.setOnClickListener { dismiss() }
        tvOk.setOnClickListener {
            val target = adapter.data.getOrNull(adapter.baseCheckPosition)
            // Rejects both no selection (an index of -1 or out of range gives null) and the
            // current group, so onSelect only ever gets a different id.
            if (target == null || target.id == groupId) {
                Toast.makeText(context, "请选择其他分组", Toast.LENGTH_SHORT).show()
            } else {
                dismiss()
                onSelect(target.id)
            }
        }
    }
}
