package com.dalnotec.xcsrfh.sdewt.entity

/** A pillar for the 四柱流通 view; relation is its 截脚/盖头 relation. */
class SiZhuLiuTongModel(
    var tianGan: String = "",
    var diZhi: String = "",
    var zhuXin: String = "",
    var fuXin: String = "",
    var relation: String = ""
)
