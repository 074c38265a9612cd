package com.dalnotec.xcsrfh.sdewt.entity

import com.chad.library.adapter.base.entity.node.BaseNode

/** A 宜 item (e.g. 嫁娶) under a CheckLuckyDayTypeModel. */
class CheckLuckyDayChildModel(var title: String = "") : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
