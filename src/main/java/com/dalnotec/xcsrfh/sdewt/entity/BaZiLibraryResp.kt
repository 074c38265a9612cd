/*
 * Paged response: one page of library entries in data, plus pageCount.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class BaZiLibraryResp(
    var code: Int = 0,
    var msg: String = "",
    var data: ArrayList<BaZiLibraryModel> = arrayListOf(),
    var pageCount: Int = 0
)
