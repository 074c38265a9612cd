/*
 * Keeps one Solar value as the single state and mirrors it into five NumberPickers: year, month
 * and day in solar or lunar form, plus hour and minute. Any picker change runs onPicked. It
 * rebuilds solar from all picked values and then refills every picker, so month lengths and leap
 * months follow the chosen year. In 四柱 mode the pillars are read from siZhuAdapter and the
 * matching solar dates are listed in found. Tapping one of those dates reports it at once.
 * Switching the radio group changes calendarType and rebinds the pickers from the same solar.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.nlf.calendar.Lunar
import com.nlf.calendar.LunarMonth
import com.nlf.calendar.LunarYear
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.nlf.calendar.util.SolarUtil
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuBaZiAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuDateAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuPicker
import com.dalnotec.xcsrfh.sdewt.adapter.SiZhuSelectAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuDateModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuSelectModel
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.dialog_date_time_select.*
import java.util.Date
import kotlin.math.abs

/**
 * Birth date input. calendarType 0 公历, 1 农历 (pickers over the lunar calendar), 2 四柱 (pick the
 * four pillars, then one of the solar dates that carry them). selectDate is always the solar
 * "yyyy-MM-dd HH:mm"; dateDesc is "yyyy年MM月dd日 HH:mm", "农历…" (without 日) or the pillars.
 */
class DateTimeSelectDialog(
    private val mContext: Context,
    private var calendarType: Int,
    dateStr: String,
    private val isDst: Boolean
) : BaseBottomSheetDialog(mContext) {

    private var mListener: IOnDateSelectListener? = null
    /**
     * Parsed once when the dialog is built; input that does not match or is out of range gives the
     * current time, so there is always a value to show.
     */
    private var solar: Solar = parse(dateStr)
    private val siZhuAdapter = SiZhuSelectAdapter()
    private val ganZhiAdapter = SiZhuBaZiAdapter()
    private val dateAdapter = SiZhuDateAdapter()
    /**
     * Holds the dates of the last search, in the same order as dateAdapter's rows, so a tapped
     * position indexes straight into it.
     */
    private val found = ArrayList<Solar>()

    interface IOnDateSelectListener {
        fun onDateSelect(calendarType: Int, selectDate: String, dateDesc: String, isDST: Boolean)
        // Has an empty default so only onDateSelect must be implemented; the close icon calls it
        // just before dismissing.
        fun onClickCancel() {}
    }

    fun setOnDateSelectListener(listener: IOnDateSelectListener?) {
        mListener = listener
    }

    override fun getContentViewId(): Int = R.layout.dialog_date_time_select

    override fun initView() {
        // The DST tick starts from the constructor value and is read again only when a result is
        // reported.
        cbDst.isChecked = isDst
        for (picker in listOf(npYear, npMonth, npDay, npHour, npMinute)) {
            // Blocks the picker's inner text field from taking focus, so values change only by
            // scrolling and never by typing.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // All five pickers share one listener, and any change rebuilds solar from every
            // picker, not just the one that moved.
            picker.setOnValueChangedListener { _, _, _ -> onPicked() }
        }
        // The initial button is checked before the listener below is attached, so this does not
        // run showType; any type other than 1 or 2 shows the solar button.
        rgType.check(
            when (calendarType) {
                1 -> R.id.rbLunar
                2 -> R.id.rbSiZhu
                else -> R.id.rbSolar
            }
        )
        rgType.setOnCheckedChangeListener { _, id ->
            calendarType = when (id) {
                R.id.rbLunar -> 1
                R.id.rbSiZhu -> 2
                else -> 0
            }
            showType()
        }
        // The pillars are seeded once from the initial solar; later picker changes do not refill
        // them.
        initSiZhu()
        showType()
        ivClose.singleClick {
            mListener?.onClickCancel()
            dismiss()
        }
        tvOk.singleClick { confirm() }
    }

    private fun showType() {
        llDate.visibility = if (calendarType == 2) View.GONE else View.VISIBLE
        llSiZhu.visibility = if (calendarType == 2) View.VISIBLE else View.GONE
        bindPickers()
    }

    private fun bindPickers() {
        if (calendarType == 1) {
            val lunar = solar.lunar
            // The year list is fixed to YEAR_MIN..YEAR_MAX in both modes; a lunar year outside it,
            // such as 1900 for early January 1901, lands on the first entry.
            npYear.fill((YEAR_MIN..YEAR_MAX).toList(), lunar.year) { "${it}年" }
            // Month numbers come from the year's own month list, where a leap month is negative,
            // so -4 is labelled 闰 followed by the fourth month's name.
            npMonth.fill(LunarYear.fromYear(lunar.year).monthsInYear.map { it.month }, lunar.month) {
                (if (it < 0) "闰" else "") + LunarUtil.MONTH[abs(it)] + "月"
            }
            // The day range follows the chosen lunar month's dayCount, and each label is taken
            // from LunarUtil.DAY by the day number.
            npDay.fill((1..LunarMonth.fromYm(lunar.year, lunar.month).dayCount).toList(), lunar.day) { LunarUtil.DAY[it] }
        } else {
            npYear.fill((YEAR_MIN..YEAR_MAX).toList(), solar.year) { "${it}年" }
            npMonth.fill((1..12).toList(), solar.month) { "${it}月" }
            // The solar day count follows year and month, so February 2024 gives 1..29.
            npDay.fill((1..SolarUtil.getDaysOfMonth(solar.year, solar.month)).toList(), solar.day) { "${it}日" }
        }
        // Hour and minute are the same in both calendars, so they always come from solar's clock
        // time.
        npHour.fill((0..23).toList(), solar.hour) { "${it}时" }
        npMinute.fill((0..59).toList(), solar.minute) { "${it}分" }
    }

    /**
     * The value list is stored in tag so picked() can map the picker's index back to the real
     * value; the picker itself only holds indexes 0..size-1.
     */
    private fun NumberPicker.fill(values: List<Int>, current: Int, label: (Int) -> String) {
        tag = values
        // Old labels are cleared before the range changes, so the picker never looks up a label
        // array shorter than the new range.
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values.map(label).toTypedArray()
        // If the current value is not in the list, the first entry is selected instead of index
        // -1.
        value = values.indexOf(current).coerceAtLeast(0)
        // Wrapping is off, so scrolling past the last value does not jump back to the first.
        wrapSelectorWheel = false
    }

    /**
     * Reads through the list saved by fill, so it is valid only after fill has run on this picker.
     */
    @Suppress("UNCHECKED_CAST")
    private fun NumberPicker.picked(): Int = (tag as List<Int>)[value]

    /** Rebuilds the selection from the pickers; days past the month's end fall on its last day. */
    private fun onPicked() {
        // All five values are read first, because the day is capped against the year and month
        // just picked.
        val y = npYear.picked()
        var m = npMonth.picked()
        val h = npHour.picked()
        val min = npMinute.picked()
        solar = if (calendarType == 1) {
            // A leap month picked earlier may not exist in a newly picked year; the plain month of
            // the same number is used instead, e.g. -4 becomes 4.
            if (LunarYear.fromYear(y).monthsInYear.none { it.month == m }) m = abs(m)
            // A day beyond the lunar month's end is capped, e.g. day 30 in a 29-day month becomes
            // 29.
            val d = npDay.picked().coerceAtMost(LunarMonth.fromYm(y, m).dayCount)
            Lunar.fromYmdHms(y, m, d, h, min, 0).solar
        } else {
            // The day is capped the same way, e.g. 31 with month 4 becomes 30, and 29 with
            // February 2023 becomes 28.
            Solar.fromYmdHms(y, m, npDay.picked().coerceAtMost(SolarUtil.getDaysOfMonth(y, m)), h, min, 0)
        }
        // Refills every picker from the new solar. Setting a value from code fires no change
        // listener, so this does not loop back into onPicked.
        bindPickers()
    }

    private fun confirm() {
        if (calendarType == 2) {
            // In 四柱 mode a result comes only from tapping a found date. OK therefore only prompts:
            // to search when nothing was found, otherwise to tap one.
            toast(if (found.isEmpty()) "请选择四柱并查询日期" else "请点选一个日期")
            return
        }
        val time = String.format("%02d:%02d", solar.hour, solar.minute)
        // The lunar text uses the library's Chinese month and day names; the solar text is
        // zero-padded, e.g. 2024年03月05日 08:07.
        val desc = if (calendarType == 1) {
            val lunar = solar.lunar
            "农历${lunar.year}年${lunar.monthInChinese}月${lunar.dayInChinese} $time"
        } else {
            String.format("%04d年%02d月%02d日 %s", solar.year, solar.month, solar.day, time)
        }
        // selectDate is the solar time in both modes, and the DST tick is passed on as it stands.
        mListener?.onDateSelect(calendarType, format(solar), desc, cbDst.isChecked)
        dismiss()
    }

    private fun initSiZhu() {
        // Each pillar's stem and branch start from the initial date's eight characters, with both
        // marked selected.
        val eightChar = solar.lunar.eightChar
        siZhuAdapter.setList(
            arrayListOf(
                pillar("年柱", eightChar.yearGan, eightChar.yearZhi),
                pillar("月柱", eightChar.monthGan, eightChar.monthZhi),
                pillar("日柱", eightChar.dayGan, eightChar.dayZhi),
                pillar("时柱", eightChar.timeGan, eightChar.timeZhi)
            )
        )
        rvSiZhu.layoutManager = GridLayoutManager(context, 4)
        rvSiZhu.adapter = siZhuAdapter
        rvGanZhi.layoutManager = GridLayoutManager(context, 6)
        rvGanZhi.adapter = ganZhiAdapter
        rvDate.layoutManager = LinearLayoutManager(context)
        rvDate.adapter = dateAdapter
        // Tapping a found date reports type 2 at once. The desc joins each pillar's stem and
        // branch with spaces, e.g. 甲子 乙丑 丙寅 丁卯.
        dateAdapter.setOnItemClickListener { _, _, position ->
            val desc = siZhuAdapter.data.joinToString(" ") { it.tianGanValue + it.diZhinValue }
            mListener?.onDateSelect(2, format(found[position]), desc, cbDst.isChecked)
            dismiss()
        }
        tvSearch.singleClick { search() }
        SiZhuPicker(siZhuAdapter, ganZhiAdapter).focus(0, true)
    }

    private fun pillar(title: String, gan: String, zhi: String) =
        SiZhuSelectModel(title, gan, zhi).apply {
            isTianGanSelect = true
            isDiZhiSelect = true
        }

    private fun search() {
        val pillars = siZhuAdapter.data
        // Cleared first, so an incomplete or unmatched search also empties the date list.
        found.clear()
        // Searches only when all four pillars have both a stem and a branch; otherwise found stays
        // empty and the toast below appears.
        if (pillars.size == 4 && pillars.all { it.tianGanValue.isNotEmpty() && it.diZhinValue.isNotEmpty() }) {
            found.addAll(Solar.fromBaZi(pillars[0].tianGanValue + pillars[0].diZhinValue, pillars[1].tianGanValue + pillars[1].diZhinValue,
                pillars[2].tianGanValue + pillars[2].diZhinValue, pillars[3].tianGanValue + pillars[3].diZhinValue))
        }
        // Rows show the same formatted time that a tap reports.
        dateAdapter.setList(found.map { SiZhuDateModel(format(it)) })
        if (found.isEmpty()) toast("没有对应的日期，请检查四柱")
    }

    private fun toast(msg: String) = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()

    companion object {
        // These bounds apply to both the year pickers and parse.
        private const val YEAR_MIN = 1901
        private const val YEAR_MAX = 2099

        // Zero-padded yyyy-MM-dd HH:mm, e.g. 2024-03-05 08:07.
        private fun format(s: Solar) = String.format("%04d-%02d-%02d %02d:%02d", s.year, s.month, s.day, s.hour, s.minute)

        /** "yyyy-MM-dd[ HH:mm]" within the supported years; anything else gives now. */
        private fun parse(text: String): Solar {
            // Takes the first date found anywhere in the text; the time part is optional.
            val m = Regex("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:\\s+(\\d{1,2}):(\\d{1,2}))?").find(text)
                ?: return Solar.fromDate(Date())
            // Index 0 is the whole match, and unmatched time groups are empty strings, so both
            // read as 0; a missing time gives 00:00.
            val v = m.groupValues.map { it.toIntOrNull() ?: 0 }
            // Only an out-of-range year or month is rejected; day, hour and minute are clamped
            // instead.
            if (v[1] !in YEAR_MIN..YEAR_MAX || v[2] !in 1..12) return Solar.fromDate(Date())
            // For example, 2024-2-30 25:70 becomes 2024-02-29 23:59, because the day is capped at
            // February's length and the hour and minute at 23 and 59.
            return Solar.fromYmdHms(v[1], v[2], v[3].coerceIn(1, SolarUtil.getDaysOfMonth(v[1], v[2])), v[4].coerceIn(0, 23), v[5].coerceIn(0, 59), 0)
        }
    }
}
