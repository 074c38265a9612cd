package com.dalnotec.xcsrfh.sdewt.entity

/** A cell of the 合盘 table; value2 is shown in brackets after value1. */
class MultiChartTableChildModel1(var value1: String = "", var value2: String = "", var isCellTitle: Boolean = false)
