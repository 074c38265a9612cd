/*
 * One page of report entries plus the page count.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class ComposingStickReportResp(
    var code: Int = 0,
    var msg: String = "",
    var data: ArrayList<ComposingStickReportModel> = arrayListOf(),
    var pageCount: Int = 0
)
