/*
 * Draws the pillars as coloured circles, stems in one row and branches in another. Connector lines
 * join each pillar's stem and branch, neighbouring stems and neighbouring branches. setListSiZhu
 * copies the list, counts flowing and blocked links with blocks, then relayouts and redraws.
 * onDraw paints the connectors first and the circles and labels over them. Each draw also rebuilds
 * textAreas, the tappable bounds of the relation labels; onTouchEvent checks these and passes a
 * tapped label's text to the listener.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/**
 * 四柱流通: one column per pillar (主星, 天干, 地支, 副星). Adjacent stems, adjacent branches and the
 * stem and branch of each pillar are joined: green when they flow (生 or 同), red when one restrains
 * the other (克). With four pillars these are the ten relations counted in countLiuTong and
 * countZhangAi.
 */
class FourPillarsCirculationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Both counters are set only by setListSiZhu; for n pillars they add up to 3n - 2 links.
     */
    var countLiuTong = 0
        private set
    var countZhangAi = 0
        private set

    private var list: List<SiZhuLiuTongModel> = emptyList()
    private var showRelationText = true
    private var onTextClick: ((String) -> Unit)? = null
    /**
     * Cleared and refilled on each draw, so hit tests use the labels last drawn; empty until the
     * first draw.
     */
    private val textAreas = ArrayList<Pair<RectF, String>>()

    private val dp = resources.displayMetrics.density
    private val sp = resources.displayMetrics.scaledDensity
    private val radius = 16 * dp
    private val flowColor = Color.parseColor("#2E8B57")
    private val blockColor = Color.parseColor("#D63A2F")
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 1.5f * dp; style = Paint.Style.STROKE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    /**
     * showRelationText false leaves out the 盖头/截脚 labels.
     */
    fun setListSiZhu(list: List<SiZhuLiuTongModel>, showRelationText: Boolean = true) {
        // Drawing uses this copy, so later changes to the caller's list don't alter it; the counts
        // below come from the same contents.
        this.list = ArrayList(list)
        this.showRelationText = showRelationText
        var flow = 0
        var block = 0
        for (i in list.indices) {
            // Same-element and generating links count as flow, so each link adds to exactly one
            // counter.
            if (blocks(list[i].tianGan, list[i].diZhi)) block++ else flow++
            if (i > 0) {
                if (blocks(list[i - 1].tianGan, list[i].tianGan)) block++ else flow++
                if (blocks(list[i - 1].diZhi, list[i].diZhi)) block++ else flow++
            }
        }
        countLiuTong = flow
        countZhangAi = block
        requestLayout()
        invalidate()
    }

    fun setOnTextClickListener(listener: (String) -> Unit) {
        onTextClick = listener
    }

    private fun element(s: String) = ORDER.indexOf(AlmanacUtil.stemToElement(s))

    private fun blocks(a: String, b: String): Boolean {
        // d is how many steps b's element lies after a's in generating order: 2 means a restrains
        // b, 3 means b restrains a. With a of 木 (0) and b of 土 (2), d = 2, so the link is blocked.
        val d = (element(b) - element(a) + 5) % 5
        return d == 2 || d == 3
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((150 * dp).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        textAreas.clear()
        if (list.isEmpty()) return
        // Columns are equal slices of the padded width, and each pillar sits at a column's centre.
        val colW = (width - paddingLeft - paddingRight).toFloat() / list.size
        val top = paddingTop.toFloat()
        val yGan = top + 44 * dp
        val yZhi = top + 104 * dp
        fun cx(i: Int) = paddingLeft + colW * (i + 0.5f)
        for (i in list.indices) {
            val m = list[i]
            // Connectors end at the circle edges, radius away from each centre, so they don't run
            // under the circles.
            connect(canvas, m.tianGan, m.diZhi, cx(i), yGan + radius, cx(i), yZhi - radius)
            if (i > 0) {
                connect(canvas, list[i - 1].tianGan, m.tianGan, cx(i - 1) + radius, yGan, cx(i) - radius, yGan)
                connect(canvas, list[i - 1].diZhi, m.diZhi, cx(i - 1) + radius, yZhi, cx(i) - radius, yZhi)
            }
        }
        // The second pass puts circles and labels over the lines. The shared text paint's
        // alignment, size and colour are set again before each use because pillar changes them.
        for (i in list.indices) {
            val m = list[i]
            text.textAlign = Paint.Align.CENTER
            text.textSize = 12 * sp
            text.color = Color.parseColor("#959595")
            canvas.drawText(m.zhuXin, cx(i), top + 14 * dp, text)
            canvas.drawText(m.fuXin, cx(i), top + 140 * dp, text)
            pillar(canvas, m.tianGan, cx(i), yGan)
            pillar(canvas, m.diZhi, cx(i), yZhi)
            val relation = m.relation
            if (showRelationText && relation.isNotEmpty()) {
                text.textAlign = Paint.Align.LEFT
                text.textSize = 11 * sp
                text.color = blockColor
                val x = cx(i) + 4 * dp
                val y = (yGan + yZhi) / 2 + 4 * sp
                canvas.drawText(relation, x, y, text)
                // The hit box is the label padded by 4dp at the sides, reaching from 16sp above to
                // 6sp below the baseline.
                textAreas.add(RectF(x - 4 * dp, y - 16 * sp, x + text.measureText(relation) + 4 * dp, y + 6 * sp) to relation)
            }
        }
    }

    private fun pillar(canvas: Canvas, s: String, x: Float, y: Float) {
        fill.color = ContextCompat.getColor(context, AlmanacUtil.stemColor(s))
        canvas.drawCircle(x, y, radius, fill)
        text.textAlign = Paint.Align.CENTER
        text.textSize = 18 * sp
        text.color = Color.WHITE
        canvas.drawText(s, x, y - (text.descent() + text.ascent()) / 2, text)
    }

    /**
     * Line from a to b; an arrow points at the generated side, a cross marks a restraint.
     */
    private fun connect(canvas: Canvas, a: String, b: String, x1: Float, y1: Float, x2: Float, y2: Float) {
        val d = (element(b) - element(a) + 5) % 5
        val blocked = d == 2 || d == 3
        line.color = if (blocked) blockColor else flowColor
        canvas.drawLine(x1, y1, x2, y2, line)
        val mx = (x1 + x2) / 2
        val my = (y1 + y2) / 2
        val s = 4 * dp
        when {
            blocked -> {
                canvas.drawLine(mx - s, my - s, mx + s, my + s, line)
                canvas.drawLine(mx - s, my + s, mx + s, my - s, line)
            }
            // d of 1 means a generates b, so the arrow points at b; d of 4 reverses it; d of 0
            // (same element) gets a plain line.
            d == 1 -> arrow(canvas, x1, y1, x2, y2, s)
            d == 4 -> arrow(canvas, x2, y2, x1, y1, s)
        }
    }

    private fun arrow(canvas: Canvas, fx: Float, fy: Float, tx: Float, ty: Float, s: Float) {
        val len = Math.hypot((tx - fx).toDouble(), (ty - fy).toDouble()).toFloat()
        if (len == 0f) return
        val ux = (tx - fx) / len
        val uy = (ty - fy) / len
        // Two legs from the tip, each s back along the line and s to one side, form a 45-degree
        // arrowhead.
        canvas.drawLine(tx, ty, tx - s * (ux - uy), ty - s * (uy + ux), line)
        canvas.drawLine(tx, ty, tx - s * (ux + uy), ty - s * (uy - ux), line)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = onTextClick ?: return super.onTouchEvent(event)
        val hit = textAreas.firstOrNull { it.first.contains(event.x, event.y) } ?: return super.onTouchEvent(event)
        // Returning true for every event over a label, including ACTION_DOWN, keeps the gesture
        // here so ACTION_UP arrives; the callback runs only on ACTION_UP.
        if (event.action == MotionEvent.ACTION_UP) {
            performClick()
            listener(hit.second)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        private const val ORDER = "木火土金水"
    }
}
