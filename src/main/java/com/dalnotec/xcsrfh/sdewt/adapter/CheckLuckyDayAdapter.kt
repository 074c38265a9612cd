/*
 * Shows a grouped list of CheckLuckyDayTypeModel and CheckLuckyDayChildModel nodes, each bound by
 * its own registered provider.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.dalnotec.xcsrfh.sdewt.adapter.provider.CheckLuckyDayChildProvider
import com.dalnotec.xcsrfh.sdewt.adapter.provider.CheckLuckyDayTypeProvider
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayChildModel
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayTypeModel

class CheckLuckyDayAdapter : BaseNodeAdapter() {
    init {
        // The type provider is registered as full-span, so under a grid layout manager its rows
        // stretch across every column.
        this.addFullSpanNodeProvider(CheckLuckyDayTypeProvider())
        this.addNodeProvider(CheckLuckyDayChildProvider())

    }

    /**
     * The type depends only on the node's class, so neither position nor contents change which
     * provider binds a row.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is CheckLuckyDayTypeModel -> { // 判断类型是否为 CheckLuckyDayTypeModel 则返回 0
                0
            }
            is CheckLuckyDayChildModel -> { // 判断类型是否为 CheckLuckyDayChildModel 则返回 1
                1
            }
            else -> -1 // 未匹配返回 -1
        }
    }
}
