package com.dalnotec.xcsrfh.sdewt.entity

/** A tool entry on the home page: 1 report, 2 合盘, 3 五运六气, 4 calendar. */
class OtherToolsModel(var id: Int = 0, var imageRes: Int = 0)
