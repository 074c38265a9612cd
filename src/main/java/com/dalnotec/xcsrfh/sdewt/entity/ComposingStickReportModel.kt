/*
 * A report list entry with its name, state and type, the case's dates and its four pillars. Colour
 * and icon lookups delegate to AlmanacUtil as in ComposingStickCaseModel.
 */
package com.dalnotec.xcsrfh.sdewt.entity

import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil

/** A generated report in the list; reportStatus 1 ready, 0 generating, -1 failed. */
class ComposingStickReportModel(
    var id: Long = 0,
    var paiPanReportName: String = "",
    var reportStatus: Int = 0,
    var reportType: Int = 0,
    var reportValue: String = "",
    var sex: Int = 0,
    var dateFormat: String = "",
    var solarTimeText: String = "",
    var lunarDateFormat: String = "",
    var animal: String = "",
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
     * Gives a colour resource id for a stem or branch, which must be resolved with a Context
     * before use.
     */
    fun getColorInt(text: String): Int = AlmanacUtil.stemColor(text)

    fun getImgRes(text: String): Int = AlmanacUtil.elementIcon(text)
}
