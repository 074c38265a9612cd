/*
 * A saved case that is Serializable, so CSReportDetailTabFragment can put it in a Bundle. It
 * carries the birth date in solar and lunar forms and the stem and branch of each pillar. Its
 * colour and icon lookups pass straight to AlmanacUtil.
 */
package com.dalnotec.xcsrfh.sdewt.entity

import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import java.io.Serializable

/** A saved case as listed, with its birth data and pillars. */
class ComposingStickCaseModel(
    var id: Long = 0,
    var groupId: Long = 0,
    var caseName: String = "",
    var caseRemark: String = "",
    var sex: Int = 0,
    var isDst: Int = 0,
    var solarTime: String = "",
    var dateFormat: String = "",
    var solarTimeText: String = "",
    var lunarDateFormat: String = "",
    var animal: String = "",
    var year: String = "",
    var month: Int = 0,
    var day: Int = 0,
    var hour: Int = 0,
    var minute: Int = 0,
    var nongLiYear: String = "",
    var nongLiMonth: String = "",
    var nongLiDay: String = "",
    var nongLiHour: String = "",
    var tianGanYear: String = "",
    var tianGanMonth: String = "",
    var tianGanDay: String = "",
    var tianGanHour: String = "",
    var diZhiYear: String = "",
    var diZhiMonth: String = "",
    var diZhiDay: String = "",
    var diZhiHour: String = ""
) : Serializable {
    /**
     * Returns a colour resource id, not a colour, so it still has to be resolved with a Context
     * (as PerpetualCalendarHourModel does with ContextCompat.getColor).
     */
    fun getColorInt(text: String): Int = AlmanacUtil.stemColor(text)

    /**
     * Returns AlmanacUtil's element icon resource for the given text.
     */
    fun getImgRes(text: String): Int = AlmanacUtil.elementIcon(text)
}
