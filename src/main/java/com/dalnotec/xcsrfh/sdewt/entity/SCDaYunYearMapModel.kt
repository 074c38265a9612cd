package com.dalnotec.xcsrfh.sdewt.entity

/** A 大运 step shown in the 合盘 charts. */
class SCDaYunYearMapModel(
    var daYunYear: String = "",
    var yunSui: Int = 0,
    var yunTianGan: String = "",
    var yunDiZhi: String = ""
)
