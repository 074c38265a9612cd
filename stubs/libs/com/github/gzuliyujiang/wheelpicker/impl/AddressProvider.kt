// Stand-in for AndroidPicker's AddressProvider, written for this project.
package com.github.gzuliyujiang.wheelpicker.impl

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity

/** mode 0: province, city and county; 1: province and city. */
class AddressProvider(private val data: List<ProvinceEntity>, private val mode: Int) : LinkageProvider {
    override fun thirdLevelVisible() = mode == 0
    override fun provideFirstData(): List<*> = data
    override fun linkageSecondData(firstIndex: Int): List<*> = data.getOrNull(firstIndex)?.cityList ?: emptyList<Any>()
    override fun linkageThirdData(firstIndex: Int, secondIndex: Int): List<*> =
        if (mode != 0) emptyList<Any>() else data.getOrNull(firstIndex)?.cityList?.getOrNull(secondIndex)?.countyList ?: emptyList<Any>()

    override fun findFirstIndex(value: Any?) = indexIn(data, value)
    override fun findSecondIndex(firstIndex: Int, value: Any?) = indexIn(linkageSecondData(firstIndex), value)
    override fun findThirdIndex(firstIndex: Int, secondIndex: Int, value: Any?) =
        indexIn(linkageThirdData(firstIndex, secondIndex), value)

    /** An entry matches by itself, its name or its code; no match gives 0. */
    private fun indexIn(list: List<*>, value: Any?): Int {
        if (value == null) return 0
        val i = list.indexOfFirst { it == value || (it is AddressEntity && (it.name == value || it.code == value)) }
        return if (i < 0) 0 else i
    }
}
