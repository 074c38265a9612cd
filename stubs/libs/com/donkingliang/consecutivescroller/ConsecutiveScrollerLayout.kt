// Stand-in for the ConsecutiveScroller library, written for this project: a vertical scroller whose children may stick to the top.
package com.donkingliang.consecutivescroller

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ScrollView

/**
 * The ConsecutiveScroller library's layout is a ViewGroup that passes scrolling into scrollable
 * children, so they and the layout scroll as one. This stub is a plain ScrollView instead: its
 * children are measured at full height, so a RecyclerView inside lays out all its rows and never
 * scrolls by itself.
 */
class ConsecutiveScrollerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private val column = Column(context)

    init {
        isFillViewport = true
        super.addView(column, 0, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    }

    class LayoutParams : FrameLayout.LayoutParams {
        /** The child stays at the top once scrolled past. */
        var isSticky = false

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    /** Whether [child] is set to stick to the top. */
    fun isStickyView(child: View): Boolean = (child.layoutParams as? LayoutParams)?.isSticky == true

    /** Applies changed child params. */
    fun checkLayoutChange() {
        column.requestLayout()
        updateSticky()
    }

    override fun addView(child: View) = column.addView(child)
    override fun addView(child: View, index: Int) = column.addView(child, index)
    override fun addView(child: View, params: ViewGroup.LayoutParams) = column.addView(child, params)
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) = column.addView(child, index, params)

    override fun generateLayoutParams(attrs: AttributeSet?): FrameLayout.LayoutParams = LayoutParams(context, attrs)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        updateSticky()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateSticky()
    }

    private fun updateSticky() {
        for (i in 0 until column.childCount) {
            val child = column.getChildAt(i)
            val shift = if (isStickyView(child)) maxOf(0, scrollY - child.top) else 0
            child.translationY = shift.toFloat()
            child.translationZ = if (shift > 0) 1f else 0f
        }
    }

    /** Stacks its children top to bottom at their full height. */
    private class Column(context: Context) : ViewGroup(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var height = paddingTop + paddingBottom
            val unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == GONE) continue
                measureChildWithMargins(child, widthMeasureSpec, 0, unbounded, 0)
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                height += child.measuredHeight + lp.topMargin + lp.bottomMargin
            }
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(maxOf(height, suggestedMinimumHeight), heightMeasureSpec)
            )
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            var top = paddingTop
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.visibility == GONE) continue
                val lp = child.layoutParams as ViewGroup.MarginLayoutParams
                top += lp.topMargin
                val left = paddingLeft + lp.leftMargin
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
                top += child.measuredHeight + lp.bottomMargin
            }
        }

        override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is ConsecutiveScrollerLayout.LayoutParams
        override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams = ConsecutiveScrollerLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
            if (p == null) generateDefaultLayoutParams() else ConsecutiveScrollerLayout.LayoutParams(p)
        override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = ConsecutiveScrollerLayout.LayoutParams(context, attrs)
    }
}
