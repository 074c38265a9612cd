/*
 * A table row: its title, its cells, and whether it is the last row.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class MultiChartTableParentModel1(
    var title: String = "",
    var listChild: ArrayList<MultiChartTableChildModel1> = arrayListOf(),
    var isLastRow: Boolean = false
)
