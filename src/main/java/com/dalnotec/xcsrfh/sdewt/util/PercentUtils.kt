/*
 * Multiplies two numbers and rounds the product to a given number of decimals. calcPercent,
 * multiply and percent all make the same call.
 */
package com.dalnotec.xcsrfh.sdewt.util

import kotlin.math.pow
import kotlin.math.roundToLong

object PercentUtils {

    /** value × factor rounded half up to [scale] decimals; NaN (a zero total) gives 0. */
    @JvmStatic
    fun calc(value: Double, factor: Double, scale: Int): Double {
        val result = value * factor
        if (result.isNaN()) return 0.0
        val unit = 10.0.pow(scale)
        // The value is scaled, rounded half up and scaled back. For example, 0.5 × 0.25 at scale 2
        // gives 12.5, which rounds to 13 and returns 0.13.
        return (result * unit).roundToLong() / unit
    }

    @JvmStatic
    fun calcPercent(value: Double, factor: Double, scale: Int): Double = calc(value, factor, scale)

    @JvmStatic
    fun multiply(value: Double, factor: Double, scale: Int): Double = calc(value, factor, scale)

    @JvmStatic
    fun percent(value: Double, factor: Double, scale: Int): Double = calc(value, factor, scale)
}
