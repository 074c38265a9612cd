package com.dalnotec.xcsrfh.sdewt.entity

/** A row comparing two cases: title, each case's value, the reading and its explanation. */
class SCDetailItemModel(
    var title: String = "",
    var case1: String = "",
    var case2: String = "",
    var jieXi: String = "",
    var paraphrase: String = ""
)
