package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * BaseQuickAdapter that keeps one checked position. -1 means no row is checked.
 */
abstract class CheckableAdapter<T, VH : BaseViewHolder>(layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(layoutResId, data) {

    var baseCheckPosition: Int = 0

    /** The checked item, or null when none is checked. */
    fun checkData(): T? = data.getOrNull(baseCheckPosition)

    /**
     * Returns false when position is already checked; otherwise moves the check and rebinds the
     * old and new rows.
     */
    fun updateCheckPosition(position: Int): Boolean {
        if (position == baseCheckPosition) return false
        val old = baseCheckPosition
        baseCheckPosition = position
        if (old in data.indices) notifyItemChanged(old + headerLayoutCount)
        if (position in data.indices) notifyItemChanged(position + headerLayoutCount)
        return true
    }
}
