package com.dalnotec.xcsrfh.sdewt.entity

class ComposingStickDaYunResp(var code: Int = 0, var msg: String = "", var obj: DaYun? = null) {
    /** The 大运 of a saved case, with the 纳音 of its year pillar. */
    class DaYun(var naYinYear: String = "", var daYunYearMap: ArrayList<DaYunYearMapModel> = arrayListOf())
}
