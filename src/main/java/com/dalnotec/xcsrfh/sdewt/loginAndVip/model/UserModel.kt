package com.dalnotec.xcsrfh.sdewt.loginAndVip.model

/** The signed-in user; isVip 1 for a VIP, vipDays "0" for a permanent membership. */
class UserModel(
    var userId: String = "",
    var username: String = "",
    var nickName: String = "",
    var loginType: String = "",
    var vipDays: String = "",
    var isVip: Int = 0
)
