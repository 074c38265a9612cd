// Stand-in for AndroidPicker's LinkageProvider, written for this project: the data of a three-level wheel.
package com.github.gzuliyujiang.wheelpicker.contract

interface LinkageProvider {
    fun thirdLevelVisible(): Boolean
    fun provideFirstData(): List<*>
    fun linkageSecondData(firstIndex: Int): List<*>
    fun linkageThirdData(firstIndex: Int, secondIndex: Int): List<*>
    fun findFirstIndex(value: Any?): Int
    fun findSecondIndex(firstIndex: Int, value: Any?): Int
    fun findThirdIndex(firstIndex: Int, secondIndex: Int, value: Any?): Int
}
