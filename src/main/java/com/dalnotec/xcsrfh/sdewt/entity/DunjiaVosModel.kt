package com.dalnotec.xcsrfh.sdewt.entity

/** One palace of a 奇门 chart. */
class DunjiaVosModel(
    var baShen: String = "",
    var jiuXing: String = "",
    var tianPan: String = "",
    var baMeng: String = "",
    var diPan: String = "",
    var isMaXing: Int = 0
)
