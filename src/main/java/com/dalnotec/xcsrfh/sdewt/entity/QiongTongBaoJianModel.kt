package com.dalnotec.xcsrfh.sdewt.entity

/** A 穷通宝鉴 passage with its vernacular translation. */
class QiongTongBaoJianModel(var name: String = "", var sentence: String = "", var translate: String = "")
