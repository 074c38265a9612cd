/*
 * Draws a pill-shaped bar inside the padding: the track fills it, then, when either value is
 * positive, left and right segments whose widths follow left : right. setRatios stores the values
 * and invalidates; onDraw reads them and the three public colours on every pass, so a colour
 * change shows at the next redraw.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal rounded bar split into two colours by the ratio left : right. 0 : 0 draws only the
 * track.
 */
class DualColorRatioProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var leftColor = Color.parseColor("#D63A2F")
    var rightColor = Color.parseColor("#1F5FBF")
    var trackColor = Color.parseColor("#E9E9E9")

    private var leftValue = 0
    private var rightValue = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val clip = Path()

    fun setRatios(left: Int, right: Int) {
        // Negative inputs become 0, so total in onDraw is never negative.
        leftValue = left.coerceAtLeast(0)
        rightValue = right.coerceAtLeast(0)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for a height of 8dp, which the parent's spec may override; width follows the spec.
        val h = resolveSize((8 * resources.displayMetrics.density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0) return
        rect.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)
        // A corner radius of half the height turns both ends into semicircles.
        val r = h / 2
        clip.reset()
        clip.addRoundRect(rect, r, r, Path.Direction.CW)
        canvas.save()
        // Clipping to the rounded path rounds the plain rectangles drawn next; save/restore keeps
        // the clip off later drawing.
        canvas.clipPath(clip)
        paint.color = trackColor
        canvas.drawRect(rect, paint)
        val total = leftValue + rightValue
        if (total > 0) {
            // Split point in proportion: with w = 200, left 3 and right 1, split = rect.left +
            // 150.
            val split = rect.left + w * leftValue / total
            paint.color = leftColor
            canvas.drawRect(rect.left, rect.top, split, rect.bottom, paint)
            paint.color = rightColor
            canvas.drawRect(split, rect.top, rect.right, rect.bottom, paint)
        }
        canvas.restore()
    }
}
