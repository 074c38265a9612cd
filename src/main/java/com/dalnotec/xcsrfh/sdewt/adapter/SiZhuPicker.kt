package com.dalnotec.xcsrfh.sdewt.adapter

import com.loepalzo.dieji.R

/**
 * The 四柱 input of 四柱查询 and the date dialog: tapping a pillar's stem or branch cell focuses it and
 * offers the stems or branches; a chosen stem moves on to its branch, a chosen branch to the next
 * pillar's stem.
 */
class SiZhuPicker(private val siZhuAdapter: SiZhuSelectAdapter, private val ganZhiAdapter: SiZhuBaZiAdapter) {

    init {
        siZhuAdapter.addChildClickViewIds(R.id.tvTianGan, R.id.tvDiZhi)
        siZhuAdapter.setOnItemChildClickListener { _, view, position -> focus(position, view.id == R.id.tvTianGan) }
        ganZhiAdapter.setOnItemClickListener { _, _, position -> choose(ganZhiAdapter.getItem(position)) }
    }

    fun focus(row: Int, gan: Boolean) {
        siZhuAdapter.baseCheckPosition = row
        siZhuAdapter.tianGanSelected = gan
        siZhuAdapter.notifyDataSetChanged()
        ganZhiAdapter.setList((if (gan) GAN else ZHI).map { it.toString() })
    }

    private fun choose(value: String) {
        val row = siZhuAdapter.baseCheckPosition
        val item = siZhuAdapter.getItem(row)
        if (siZhuAdapter.tianGanSelected) {
            item.tianGanValue = value
            item.isTianGanSelect = true
            focus(row, false)
        } else {
            item.diZhinValue = value
            item.isDiZhiSelect = true
            focus((row + 1) % 4, true)
        }
    }

    companion object {
        private const val GAN = "甲乙丙丁戊己庚辛壬癸"
        private const val ZHI = "子丑寅卯辰巳午未申酉戌亥"
    }
}
