package com.dalnotec.xcsrfh.sdewt.entity

import org.litepal.crud.LitePalSupport

/** How many charts were cast on day [time]; only today's row is kept. */
class ComposingStickCountModel(var time: Int = 0, var todayCount: Int = 0) : LitePalSupport() {
    var id: Long = 0
}
