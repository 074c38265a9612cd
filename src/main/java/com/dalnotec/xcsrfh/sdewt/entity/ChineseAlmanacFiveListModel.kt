package com.dalnotec.xcsrfh.sdewt.entity

import com.loepalzo.dieji.R

/** An almanac row; jiXiong is "吉" or "凶". */
class ChineseAlmanacFiveListModel(var title: String = "", var value: String = "", var jiXiong: String = "") {
    fun getJiStatusImageRes(): Int = if (jiXiong == "凶") R.mipmap.icon_xiong else R.mipmap.icon_ji
}
