/*
 * Response carrying a 奇门 chart; obj stays null unless the JSON sets it.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class QimenResp(var code: Int = 0, var msg: String = "", var obj: QimenModel? = null)
