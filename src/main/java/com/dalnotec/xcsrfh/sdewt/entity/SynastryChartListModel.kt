package com.dalnotec.xcsrfh.sdewt.entity

/** A saved 合盘: the left and right cases. */
class SynastryChartListModel(
    var userCaseNameLeft: String = "",
    var sexLeft: Int = 0,
    var solarTimeLeft: String = "",
    var lunarDateLeftFormat: String = "",
    var userCaseNameRight: String = "",
    var sexRight: Int = 0,
    var solarTimeRight: String = "",
    var lunarDateRightFormat: String = ""
)
