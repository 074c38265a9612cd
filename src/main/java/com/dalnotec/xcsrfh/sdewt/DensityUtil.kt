package com.dalnotec.xcsrfh.sdewt

import android.content.Context

object DensityUtil {

    /** dp to whole pixels for the screen's density, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = dp2px(context, dp)
}
