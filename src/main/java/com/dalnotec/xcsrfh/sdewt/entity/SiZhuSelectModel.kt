package com.dalnotec.xcsrfh.sdewt.entity

/** A pillar being picked in the 四柱 search; the flags mark which halves are chosen. */
class SiZhuSelectModel(
    var title: String = "",
    var tianGanValue: String = "",
    var diZhinValue: String = "",
    var isTianGanSelect: Boolean = false,
    var isDiZhiSelect: Boolean = false
)
