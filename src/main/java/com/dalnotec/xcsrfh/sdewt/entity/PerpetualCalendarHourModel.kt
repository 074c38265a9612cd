package com.dalnotec.xcsrfh.sdewt.entity

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.loepalzo.dieji.R

/** A 时辰 of a day: its 干支 (hourFive), 冲, 煞, 宜/忌 and 吉/凶 (jiXiong). */
class PerpetualCalendarHourModel(
    var hourTitle: String = "",
    var hourFive: String = "",
    var hourChong: String = "",
    var hourSha: String = "",
    var hourSuitable: String = "",
    var hourAvoid: String = "",
    var jiXiong: String = ""
) {
    val jiStatusImageRes: Int
        get() = if (jiXiong == "凶") R.mipmap.icon_xiong else R.mipmap.icon_ji

    /** The 干支 in its element colour, then 冲 and 煞. */
    fun getDesc(context: Context): CharSequence {
        val text = SpannableString("$hourFive 冲$hourChong 煞$hourSha")
        if (hourFive.isNotEmpty()) {
            val color = ContextCompat.getColor(context, AlmanacUtil.stemColor(hourFive.substring(0, 1)))
            text.setSpan(ForegroundColorSpan(color), 0, hourFive.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }
}
