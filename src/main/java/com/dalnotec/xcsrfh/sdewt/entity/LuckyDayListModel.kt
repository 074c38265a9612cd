package com.dalnotec.xcsrfh.sdewt.entity

/** A lucky day found for a 宜 item, with its almanac details. */
class LuckyDayListModel(
    var year: String = "",
    var month: String = "",
    var day: String = "",
    var weekDesc: String = "",
    var lunarCalendarDay: String = "",
    var suitable: String = "",
    var avoid: String = "",
    var yearOf: String = "",
    var fiveElements: String = "",
    var pengzuTaboos: String = "",
    var eclipticUnderworld: String = "",
    var twelveValues: String = "",
    var thoroughfare: String = "",
    var fetalGodFormula: String = "",
    var moslemCalendar: String = "",
    var fiveElementsToday: String = "",
    var luckyGod: String = "",
    var demon: String = "",
    var moon: String = "",
    var sunMoonYellowScripture: String = "",
    var mengZhongjiYue: String = "",
    var nineStars: String = "",
    var lizao: String = ""
)
