// Stand-in for AndroidPicker's DateWheelLayout, written for this project: year, month and day wheels.
package com.github.gzuliyujiang.wheelpicker.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.github.gzuliyujiang.wheelpicker.contract.DateFormatter
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import java.util.Calendar
import java.util.GregorianCalendar

class DateWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val yearWheel = WheelView(context)
    private val monthWheel = WheelView(context)
    private val dayWheel = WheelView(context)
    private var start = DateEntity.target(1900, 1, 1)
    private var end = DateEntity.target(2100, 12, 31)
    private var resetWhenLinkage = true

    init {
        for (wheel in listOf(yearWheel, monthWheel, dayWheel)) {
            addView(wheel, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        yearWheel.onSelected = { fillMonths(if (resetWhenLinkage) 0 else selectedMonth) }
        monthWheel.onSelected = { fillDays(if (resetWhenLinkage) 0 else selectedDay) }
        fillYears(start.year, 0, 0)
    }

    val selectedYear: Int get() = yearWheel.currentItem as Int
    val selectedMonth: Int get() = monthWheel.currentItem as Int
    val selectedDay: Int get() = dayWheel.currentItem as Int

    /** 0: year, month and day; 1: year and month; 2: month and day. */
    fun setDateMode(mode: Int) {
        yearWheel.visibility = if (mode == 2) GONE else VISIBLE
        dayWheel.visibility = if (mode == 1) GONE else VISIBLE
    }

    fun setDateFormatter(formatter: DateFormatter) {
        yearWheel.formatter = { formatter.formatYear(it as Int) }
        monthWheel.formatter = { formatter.formatMonth(it as Int) }
        dayWheel.formatter = { formatter.formatDay(it as Int) }
        fillYears(selectedYear, selectedMonth, selectedDay)
    }

    /** The first and last date that can be picked. */
    fun setRange(startValue: DateEntity, endValue: DateEntity) {
        start = startValue
        end = endValue
        fillYears(selectedYear, selectedMonth, selectedDay)
    }

    fun setDefaultValue(value: DateEntity) = fillYears(value.year, value.month, value.day)

    /** When false, a changed year or month keeps the month and day picked below it where they still exist. */
    fun setResetWhenLinkage(reset: Boolean) {
        resetWhenLinkage = reset
    }

    private fun fillYears(year: Int, month: Int, day: Int) {
        val years = (start.year..end.year).toList()
        yearWheel.setItems(years, years.indexOf(year.coerceIn(start.year, end.year)))
        fillMonths(month, day)
    }

    private fun fillMonths(month: Int, day: Int = if (resetWhenLinkage) 0 else selectedDay) {
        val y = selectedYear
        val months = ((if (y == start.year) start.month else 1)..(if (y == end.year) end.month else 12)).toList()
        monthWheel.setItems(months, months.indexOf(month.coerceIn(months.first(), months.last())))
        fillDays(day)
    }

    private fun fillDays(day: Int) {
        val y = selectedYear
        val m = selectedMonth
        val last = GregorianCalendar(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        val first = if (y == start.year && m == start.month) start.day else 1
        val days = (first..(if (y == end.year && m == end.month) minOf(end.day, last) else last)).toList()
        dayWheel.setItems(days, days.indexOf(day.coerceIn(days.first(), days.last())))
    }
}
