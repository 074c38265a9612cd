package com.dalnotec.xcsrfh.sdewt.loginAndVip.model

/** A VIP plan; isSelect 1 marks the plan chosen by default. */
class VipGoodsModel(
    var productName: String = "",
    var productPrice: String = "",
    var productOriginalPrice: String = "",
    var remark: String = "",
    var isSelect: Int = 0
)
