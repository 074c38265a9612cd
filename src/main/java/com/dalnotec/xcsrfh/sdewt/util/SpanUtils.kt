/*
 * Builds a SpannableStringBuilder one appended segment at a time. create returns the live builder
 * rather than a copy, so anything appended afterwards also changes text that was already handed
 * out.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/** Builds styled text: each set* call styles the segment appended last. */
class SpanUtils {

    private val builder = SpannableStringBuilder()
    private var segmentStart = 0

    fun append(text: CharSequence?): SpanUtils {
        // The segment start moves on every append, so a style set right after appendSpace covers
        // only that space.
        segmentStart = builder.length
        builder.append(text ?: "")
        return this
    }

    fun appendLine(): SpanUtils = append("\n")

    fun newLine(): SpanUtils = appendLine()

    fun appendSpace(): SpanUtils = append(" ")

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    /** Text size in px, or in dp when [isDp]. */
    fun setFontSize(size: Int, isDp: Boolean = false): SpanUtils = span(AbsoluteSizeSpan(size, isDp))

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils = span(clickSpan)

    private fun span(what: Any): SpanUtils {
        // An empty last segment, such as one from append(null), gets no span.
        if (builder.length > segmentStart) {
            builder.setSpan(what, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    fun create(): SpannableStringBuilder = builder

    fun build(): SpannableStringBuilder = create()
}
