/*
 * Draws a short string centred on the thumb, on top of the normal SeekBar drawing. setText stores
 * the string and invalidates the view, so the next onDraw paints it.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * SeekBar that writes a short text centred on its thumb.
 */
class TextThumbSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var thumbText = ""
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        textAlign = Paint.Align.CENTER
        // 12 sp is turned into pixels with scaledDensity, so the text follows the user's font
        // scale.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setText(text: String) {
        thumbText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without a thumb drawable there is nothing to centre on, and an empty text draws nothing.
        val bounds = thumb?.bounds ?: return
        if (thumbText.isEmpty()) return
        // The thumb is drawn translated by (paddingLeft - thumbOffset, paddingTop).
        val x = paddingLeft - thumbOffset + bounds.exactCenterX()
        // Ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs' middle sits on the thumb's centre. With ascent −11 and
        // descent 3, the baseline moves down by 4 px.
        val y = paddingTop + bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(thumbText, x, y, textPaint)
    }
}
