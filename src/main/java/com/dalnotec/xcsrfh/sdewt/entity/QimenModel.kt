package com.dalnotec.xcsrfh.sdewt.entity

/** A 奇门 chart; fields left null show as "--". */
class QimenModel(
    var caseName: String? = null,
    var paiType: String? = null,
    var jieqi: String? = null,
    var baZi: CSBasicModel.BaZi? = null,
    var dunJiaData: DunJiaData? = null
) {
    /** 旬首, 局数, 值符, 值使, 马星 and the nine palaces; isYang 1 for 阳遁. */
    class DunJiaData(
        var xunShou: String? = null,
        var juShu: String? = null,
        var zhiFu: String? = null,
        var zhiShi: String? = null,
        var maXing: String? = null,
        var isYang: Int = 0,
        var dunJiaVos: ArrayList<DunjiaVosModel>? = null
    )
}
