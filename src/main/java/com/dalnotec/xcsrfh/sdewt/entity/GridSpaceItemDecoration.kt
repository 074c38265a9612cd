/*
 * Splits each column gap into a left part and a right part, so that every column keeps the same
 * width.
 */
package com.dalnotec.xcsrfh.sdewt.entity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even gaps in a grid of [spanCount] columns; the spacings are in dp. */
class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val rowSpacing: Int,
    private val columnSpacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets no offset.
        if (position < 0) return
        val density = view.resources.displayMetrics.density
        val column = position % spanCount
        val columnPx = (columnSpacing * density).toInt()
        // Example with spanCount 3, 12dp and density 2, so columnPx is 24. Column 0 gets 0 and 16,
        // column 1 gets 8 and 8, and column 2 gets 16 and 0. Each gap between columns is therefore
        // 24.
        outRect.left = column * columnPx / spanCount
        outRect.right = columnPx - (column + 1) * columnPx / spanCount
        // Only items after the first row get a top gap.
        outRect.top = if (position >= spanCount) (rowSpacing * density).toInt() else 0
    }
}
