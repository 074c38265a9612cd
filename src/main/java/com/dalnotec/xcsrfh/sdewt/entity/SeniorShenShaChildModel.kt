package com.dalnotec.xcsrfh.sdewt.entity

/** The 神煞 of one pillar, tianGanDiZhi labelling the pillar. */
class SeniorShenShaChildModel(
    var tianGanDiZhi: String = "",
    var shenShaVoList: List<ShenShaDataModel> = arrayListOf()
)
