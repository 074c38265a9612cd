package com.dalnotec.xcsrfh.sdewt.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Today as yyyyMMdd, e.g. 20240305; the key of the daily composing count. */
fun getToday(): Int = DateUtils.getCurrentDate("yyyyMMdd").toInt()

object DateUtils {

    /** Forms a time string may take, longest first so that a shorter one never cuts a longer one. */
    private val timePatterns = arrayOf(
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
        "yyyy年MM月dd日 HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy年MM月dd日"
    )

    private fun format(pattern: String) = SimpleDateFormat(pattern, Locale.CHINA)

    @JvmStatic
    fun formatDate(time: Long, pattern: String): String = format(pattern).format(Date(time))

    @JvmStatic
    fun getCurrentDate(pattern: String): String = formatDate(System.currentTimeMillis(), pattern)

    @JvmStatic
    fun formatNow(pattern: String): String = getCurrentDate(pattern)

    @JvmStatic
    fun formatCurrentDate(pattern: String): String = getCurrentDate(pattern)

    /** e.g. "2024.03.05" */
    @JvmStatic
    fun getCurrentDateWithDot(): String = getCurrentDate("yyyy.MM.dd")

    /** e.g. "星期二" */
    @JvmStatic
    fun getCurrentWeek(): String = "星期" + "日一二三四五六"[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

    @JvmStatic
    fun getCurrentYear(): String = getCurrentDate("yyyy")

    /** The current year, in the form of a da yun start year. */
    @JvmStatic
    fun currentDaYunYear(): String = getCurrentYear()

    /** "yyyy-MM-dd"; compares against year strings as text. */
    @JvmStatic
    fun getToday(): String = getCurrentDate("yyyy-MM-dd")

    @JvmStatic
    fun currentDay(): Int = com.dalnotec.xcsrfh.sdewt.util.getToday()

    /** Parses [text] with [pattern]; text that does not parse gives the current time. */
    @JvmStatic
    fun parseCalendar(text: String, pattern: String): Calendar {
        val calendar = Calendar.getInstance()
        try {
            format(pattern).parse(text)?.let { calendar.time = it }
        } catch (e: ParseException) {
        }
        return calendar
    }

    @JvmStatic
    fun parseToCalendar(text: String, pattern: String): Calendar = parseCalendar(text, pattern)

    private fun parse(text: String): Pair<Date, String>? {
        for (pattern in timePatterns) {
            try {
                val date = format(pattern).parse(text.trim())
                if (date != null) return date to pattern
            } catch (e: ParseException) {
            }
        }
        return null
    }

    /** Reads any of the usual time forms; text that does not parse gives the current time. */
    @JvmStatic
    fun parseDate(text: String): Date = parse(text)?.first ?: Date()

    /** 子时 runs from 23:00 to 00:59. */
    @JvmStatic
    fun isZiShi(time: String): Boolean {
        val date = parse(time)?.first ?: return false
        val hour = Calendar.getInstance().apply { this.time = date }.get(Calendar.HOUR_OF_DAY)
        return hour == 23 || hour == 0
    }

    @JvmStatic
    fun isRatHour(time: String): Boolean = isZiShi(time)

    /** One 时辰 (two hours) later, in the same form as [time]. */
    @JvmStatic
    fun getNextTime(time: String): String = shiftHours(time, 2)

    /** One 时辰 (two hours) earlier, in the same form as [time]. */
    @JvmStatic
    fun getPreviousTime(time: String): String = shiftHours(time, -2)

    private fun shiftHours(time: String, hours: Int): String {
        val (date, pattern) = parse(time) ?: return time
        val calendar = Calendar.getInstance().apply { this.time = date }
        calendar.add(Calendar.HOUR_OF_DAY, hours)
        return format(pattern).format(calendar.time)
    }

    /** Whether [time] lies within [start]..[end], both ends included; a blank end is open. */
    @JvmStatic
    fun isInRange(time: String, start: String, end: String): Boolean {
        val date = parse(time)?.first ?: return false
        val from = if (start.isBlank()) null else parse(start)?.first
        val to = if (end.isBlank()) null else parse(end)?.first
        return (from == null || !date.before(from)) && (to == null || !date.after(to))
    }
}
