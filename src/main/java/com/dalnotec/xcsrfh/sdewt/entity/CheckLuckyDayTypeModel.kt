package com.dalnotec.xcsrfh.sdewt.entity

import com.chad.library.adapter.base.entity.node.BaseNode

/** A 择吉 category (e.g. 姻缘) whose children are its CheckLuckyDayChildModel items. */
class CheckLuckyDayTypeModel(
    var title: String = "",
    var iconRes: Int = 0,
    override val childNode: MutableList<BaseNode>? = null
) : BaseNode()
