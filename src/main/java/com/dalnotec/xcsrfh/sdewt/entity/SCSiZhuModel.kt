/*
 * A pillar row: its title, tianGan with zhuXin, diZhi with fuXin.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class SCSiZhuModel(
    var title: String = "",
    var tianGan: String = "",
    var zhuXin: String = "",
    var diZhi: String = "",
    var fuXin: String = ""
)
