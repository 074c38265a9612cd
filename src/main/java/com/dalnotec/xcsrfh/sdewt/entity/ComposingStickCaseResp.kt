/*
 * One page of saved cases, with the total count and page count.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class ComposingStickCaseResp(
    var code: Int = 0,
    var msg: String = "",
    var data: ArrayList<ComposingStickCaseModel> = arrayListOf(),
    var count: Int = 0,
    var pageCount: Int = 0
)
