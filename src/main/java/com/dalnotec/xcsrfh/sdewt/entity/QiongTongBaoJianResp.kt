/*
 * Response listing 穷通宝鉴 passages, empty list by default.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class QiongTongBaoJianResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<QiongTongBaoJianModel> = arrayListOf())
