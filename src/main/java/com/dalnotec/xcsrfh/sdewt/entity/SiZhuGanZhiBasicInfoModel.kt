package com.dalnotec.xcsrfh.sdewt.entity

/** A row of the 四柱 table: the year, month, day and hour column values. */
class SiZhuGanZhiBasicInfoModel(
    var yearValue: String = "",
    var monthValue: String = "",
    var dayValue: String = "",
    var hourValue: String = ""
)
