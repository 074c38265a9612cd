package com.dalnotec.xcsrfh.sdewt.entity

/** A row of the 我的 page; type 1 shows a switch, 3 the unread count; imageResRight -1 hides the arrow. */
class MineModel(
    var mineId: Int = 0,
    var title: String = "",
    var imageResLeft: Int = 0,
    var type: Int = 0,
    var desc: String = "",
    var imageResRight: Int = -1
)
