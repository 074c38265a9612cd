package com.dalnotec.xcsrfh.sdewt.loginAndVip.model

/** api/userIsVip answer; obj is the user record. */
class ApiModel(var code: Int = 0, var msg: String = "", var obj: UserModel = UserModel())
