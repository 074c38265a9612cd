/*
 * Draws one pillar as two stacked characters, the stem above the branch, each coloured through
 * AlmanacUtil.stemColor, with a grey title line only when the style is 4. setPillarsModel stores
 * the model and the style, then asks for both a new layout and a redraw, because the style changes
 * the measured height. onMeasure and onDraw use the same row sizes: a 22dp title band and two 38dp
 * character rows.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuGanZhiModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * One pillar written as 干支, each character in its element colour. Style 4 also writes the pillar
 * name (年柱 …) above; any other style writes only the two characters.
 */
class FourPillarsChineseEraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var model = SiZhuGanZhiModel()
    private var pillarStyle = 4
    private val dp = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setPillarsModel(model: SiZhuGanZhiModel, pillarStyle: Int) {
        this.model = model
        this.pillarStyle = pillarStyle
        requestLayout()
        invalidate()
    }

    private fun showTitle() = pillarStyle == 4

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Content height is 76dp for the two rows, plus 22dp with the title, e.g. 98dp plus
        // padding for style 4.
        val h = ((if (showTitle()) 22 else 0) + 76) * dp + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(h.toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        var y = paddingTop.toFloat()
        if (showTitle()) {
            paint.textSize = 12 * dp
            paint.isFakeBoldText = false
            paint.color = Color.parseColor("#959595")
            canvas.drawText(model.title, cx, y + 16 * dp, paint)
            y += 22 * dp
        }
        paint.textSize = 26 * dp
        paint.isFakeBoldText = true
        for (s in arrayOf(model.tianGan, model.diZhi)) {
            paint.color = ContextCompat.getColor(context, AlmanacUtil.stemColor(s))
            // Subtracting half of ascent plus descent puts the glyph's vertical centre at the row
            // middle, 19dp below the row top.
            canvas.drawText(s, cx, y + 19 * dp - (paint.descent() + paint.ascent()) / 2, paint)
            y += 38 * dp
        }
    }
}
