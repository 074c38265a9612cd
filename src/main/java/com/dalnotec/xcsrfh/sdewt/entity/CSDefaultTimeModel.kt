package com.dalnotec.xcsrfh.sdewt.entity

import org.litepal.crud.LitePalSupport

/** The home page's default birth time, one row with id 1; defaultType 1 means "now". */
class CSDefaultTimeModel(
    var id: Long = 0,
    var isDST: Boolean = false,
    var typePosition: Int = 0,
    var defaultType: Int = 1,
    var dateDesc: String = "",
    var selectDate: String = ""
) : LitePalSupport()
