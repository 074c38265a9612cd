package com.dalnotec.xcsrfh.sdewt.util.data

import com.nlf.calendar.Lunar
import kotlin.math.abs

object AgeUtils {

    /**
     * Full lunar years and months from [birth] to [date]; a leap month counts as its month. A
     * month is complete once the day of the month is reached. A date before the birth gives 0, 0.
     */
    @JvmStatic
    fun calculateAge(date: Lunar, birth: Lunar): Pair<Int, Int> {
        var months = (date.year - birth.year) * 12 + (abs(date.month) - abs(birth.month))
        if (date.day < birth.day) months--
        if (months < 0) months = 0
        return Pair(months / 12, months % 12)
    }
}
