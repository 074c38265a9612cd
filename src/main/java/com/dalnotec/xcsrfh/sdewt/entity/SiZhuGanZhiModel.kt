package com.dalnotec.xcsrfh.sdewt.entity

/** One pillar: its name (年柱 ...) and 干支. */
class SiZhuGanZhiModel(var title: String = "", var tianGan: String = "", var diZhi: String = "")
