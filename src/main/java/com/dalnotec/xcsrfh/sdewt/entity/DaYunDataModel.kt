package com.dalnotec.xcsrfh.sdewt.entity

/** A 流年/流月/流日/流时 cell: its date, pillar (baZiShenShaVo) and the 小运 of that year. */
class DaYunDataModel(
    var year: String = "",
    var month: String = "",
    var day: String = "",
    var hour: String = "",
    var nongLiDay: String = "",
    var lunarCalendarTime: String = "",
    var xiaoYunTG: String = "",
    var xiaoYunDZ: String = "",
    var tianGanYear: String = "",
    var tianGanMonth: String = "",
    var tianGanDay: String = "",
    var tianGanHour: String = "",
    var diZhiYear: String = "",
    var diZhiMonth: String = "",
    var diZhiDay: String = "",
    var diZhiHour: String = "",
    var baZiShenShaVo: BaZiListOnSiZhuModel = BaZiListOnSiZhuModel(),
    var xiaoYunBaZiShenShaVo: BaZiListOnSiZhuModel = BaZiListOnSiZhuModel()
)
