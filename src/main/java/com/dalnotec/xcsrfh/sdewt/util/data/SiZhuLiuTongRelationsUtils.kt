package com.dalnotec.xcsrfh.sdewt.util.data

/**
 * Five-element relations of the stem and branch standing in one pillar (四柱流通).
 */
object SiZhuLiuTongRelationsUtils {

    internal const val STEMS = "甲乙丙丁戊己庚辛壬癸"
    internal const val BRANCHES = "子丑寅卯辰巳午未申酉戌亥"

    /** Elements in generating order: 木生火生土生金生水生木. */
    private const val ELEMENTS = "木火土金水"

    /** Branch elements in branch order: 子水 丑土 寅木 ... 亥水. */
    private const val BRANCH_ELEMENTS = "水土木木土火火土金金土水"

    /** Index of the element of a stem or branch in [ELEMENTS], -1 for anything else. */
    internal fun elementIndex(ganOrZhi: String): Int {
        if (ganOrZhi.length != 1) return -1
        val stem = STEMS.indexOf(ganOrZhi)
        if (stem >= 0) return stem / 2
        val branch = BRANCHES.indexOf(ganOrZhi)
        return if (branch >= 0) ELEMENTS.indexOf(BRANCH_ELEMENTS[branch]) else -1
    }

    /** Whether the element of [a] controls that of [b]: 木克土, 土克水, 水克火, 火克金, 金克木. */
    internal fun controls(a: String, b: String): Boolean {
        val x = elementIndex(a)
        val y = elementIndex(b)
        return x >= 0 && y >= 0 && (y - x + 5) % 5 == 2
    }

    /** "盖头" when the stem controls the branch, "截脚" when the branch controls the stem, else "". */
    @JvmStatic
    fun getRestrictiveRelation(tianGan: String?, diZhi: String?): String {
        val gan = tianGan.orEmpty().trim()
        val zhi = diZhi.orEmpty().trim()
        return when {
            controls(gan, zhi) -> "盖头"
            controls(zhi, gan) -> "截脚"
            else -> ""
        }
    }

    @JvmStatic
    fun getRelation(tianGan: String?, diZhi: String?): String = getRestrictiveRelation(tianGan, diZhi)

    @JvmStatic
    fun getZhengZhu(tianGan: String?, diZhi: String?): String = getRestrictiveRelation(tianGan, diZhi)

    @JvmStatic
    fun getZhengZhuRelation(tianGan: String?, diZhi: String?): String = getRestrictiveRelation(tianGan, diZhi)

    @JvmStatic
    fun zhengZhu(tianGan: String?, diZhi: String?): String = getRestrictiveRelation(tianGan, diZhi)
}
