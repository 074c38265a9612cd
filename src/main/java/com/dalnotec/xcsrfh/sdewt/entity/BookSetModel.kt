package com.dalnotec.xcsrfh.sdewt.entity

import android.graphics.Color

/** Reader settings; lineSpace, padding and fontSize are indexes into the reader's size tables. */
class BookSetModel(
    var color: Int = Color.WHITE,
    var lineSpace: Int = 1,
    var padding: Int = 1,
    var fontSize: Int = 2
)
