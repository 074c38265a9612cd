/*
 * Response holding one ReportDetailModel, never null by default.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class ReportDetailResp(var code: Int = 0, var msg: String = "", var obj: ReportDetailModel = ReportDetailModel())
