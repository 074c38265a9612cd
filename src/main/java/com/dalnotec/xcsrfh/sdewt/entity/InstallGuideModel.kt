package com.dalnotec.xcsrfh.sdewt.entity

/** A step of the install guide; drawableRes -1 shows no picture. */
class InstallGuideModel(
    var stepNum: String = "",
    var title: String = "",
    var content: String = "",
    var drawableRes: Int = -1
)
