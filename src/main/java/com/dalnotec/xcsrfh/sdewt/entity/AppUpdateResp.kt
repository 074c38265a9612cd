/*
 * Response envelope: code and msg wrapped around the AppUpdateModel in obj.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class AppUpdateResp(var code: Int = 0, var msg: String = "", var obj: AppUpdateModel = AppUpdateModel())
