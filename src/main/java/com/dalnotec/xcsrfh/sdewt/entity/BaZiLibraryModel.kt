/*
 * Library record that keeps each pillar's stem and branch as separate strings, alongside name,
 * sex, dynasty and identity.
 */
package com.dalnotec.xcsrfh.sdewt.entity

import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/** A celebrity of the 八字 library with the four pillars. */
class BaZiLibraryModel(
    var id: Long = 0,
    var name: String = "",
    var sex: Int = 0,
    var dynasty: String = "",
    var identity: String = "",
    var tianGanYear: String = "",
    var tianGanMonth: String = "",
    var tianGanDay: String = "",
    var tianGanHour: String = "",
    var diZhiYear: String = "",
    var diZhiMonth: String = "",
    var diZhiDay: String = "",
    var diZhiHour: String = ""
) {
    /**
     * Returns the colour for a stem or branch text by handing it to AlmanacUtil.stemColor.
     */
    fun getColorInt(text: String): Int = AlmanacUtil.stemColor(text)
}
