package com.dalnotec.xcsrfh.sdewt.entity

import java.io.Serializable

/** An ancient book; isHaveVernacular 1 means a vernacular translation exists. */
class BookModel(
    var id: Long = 0,
    var bookName: String = "",
    var author: String = "",
    var introduction: String = "",
    var isHaveVernacular: Int = 0
) : Serializable
