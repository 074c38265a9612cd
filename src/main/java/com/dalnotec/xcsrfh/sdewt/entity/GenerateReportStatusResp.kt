package com.dalnotec.xcsrfh.sdewt.entity

class GenerateReportStatusResp(var code: Int = 0, var msg: String = "", var data: Status = Status()) {
    /** status 200: the report is ready; otherwise still being generated. */
    class Status(var status: Int = 0)
}
