package com.dalnotec.xcsrfh.sdewt.entity

class AppTipsResp(var code: Int = 0, var msg: String = "", var `object`: Tips = Tips()) {
    /** Scrolling notice text of the home page; empty hides it. */
    class Tips(var content: String = "")
}
