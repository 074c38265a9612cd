/*
 * Response with a day's 时辰 entries, empty list by default.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class PerpetualCalendarHourResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<PerpetualCalendarHourModel> = arrayListOf())
