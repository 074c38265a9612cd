/*
 * Response holding a list of DaYunDataModel cells, empty by default.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class DaYunDataResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<DaYunDataModel> = arrayListOf())
