package com.dalnotec.xcsrfh.sdewt.loginAndVip.model

/** The VIP plans on sale. */
class VipConfigModel(var code: Int = 0, var msg: String = "", var data: ArrayList<VipGoodsModel> = arrayListOf())
