package com.dalnotec.xcsrfh.sdewt.entity

/** Version check answer: isRenew 1 forces the update. */
class AppUpdateModel(
    var isRenew: Int = 0,
    var apkUrl: String = "",
    var versionName: String = "",
    var renewContent: String = ""
)
