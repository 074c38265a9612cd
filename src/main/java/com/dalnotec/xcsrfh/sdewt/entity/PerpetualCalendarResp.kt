/*
 * Response carrying a single perpetual-calendar day.
 */
package com.dalnotec.xcsrfh.sdewt.entity

/**
 * Every parameter has a default, so the class gets a no-argument constructor. Keys absent from the
 * JSON then keep these empty values.
 */
class PerpetualCalendarResp(var code: Int = 0, var msg: String = "", var obj: CalendarDay = CalendarDay()) {
    /** One day of the perpetual calendar with its four pillars. */
    class CalendarDay(
        var weekDesc: String = "",
        var lunarCalendarDay: String = "",
        var suitable: String = "",
        var avoid: String = "",
        var yearPassedDay: String = "",
        var distanceChuXiDayCount: Int = 0,
        var yearRemainDay: String = "",
        var siZhuList: ArrayList<SiZhuGanZhiModel> = arrayListOf()
    )
}
