package com.dalnotec.xcsrfh.sdewt.entity

/** The 流年 of one 大运, first and last cells holding its start and end year. */
class LiuNianModel(
    var listYear: ArrayList<LiuNianChildModel> = arrayListOf(),
    var yearStart: String = "",
    var yearEnd: String = ""
)
