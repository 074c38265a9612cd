package com.dalnotec.xcsrfh.sdewt.util.data

import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils.BRANCHES
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils.STEMS

/**
 * Relations among the stems or branches of a chart, e.g. "甲己合土,丙壬冲" or "申子辰三合水局,寅申冲".
 * Inputs are texts such as "甲-乙-丙-丁-"; only stem or branch characters are read.
 */
object BaZiDataUtils {

    /** Each rule names the characters it needs (the leading 2, or 3 for 三合/三会) and its text. */
    private val STEM_RULES = ("甲己合土 乙庚合金 丙辛合水 丁壬合木 戊癸合火 甲庚冲 乙辛冲 丙壬冲 丁癸冲").split(" ")

    private val BRANCH_RULES = ("子丑合土 寅亥合木 卯戌合火 辰酉合金 巳申合水 午未合土 " +
            "申子辰三合水局 亥卯未三合木局 寅午戌三合火局 巳酉丑三合金局 " +
            "亥子丑三会水局 寅卯辰三会木局 巳午未三会火局 申酉戌三会金局 " +
            "子午冲 丑未冲 寅申冲 卯酉冲 辰戌冲 巳亥冲 " +
            "子卯刑 寅巳刑 巳申刑 申寅刑 丑戌刑 戌未刑 未丑刑 辰辰自刑 午午自刑 酉酉自刑 亥亥自刑 " +
            "子未害 丑午害 寅巳害 卯辰害 申亥害 酉戌害").split(" ")

    private fun chars(text: String?, set: String): List<Char> = text.orEmpty().filter { it in set }.toList()

    /**
     * Rules met by [items]. Only rules that take at least one character from index [from] on are
     * kept, so that with from > 0 only relations formed by the later items are listed.
     */
    private fun relations(items: List<Char>, from: Int, set: String, rules: List<String>): String {
        val later = items.subList(from.coerceIn(0, items.size), items.size)
        return rules.filter { rule ->
            val need = if (rule[2] in set) rule.substring(0, 3) else rule.substring(0, 2)
            need.groupingBy { it }.eachCount().all { (c, n) -> items.count { it == c } >= n } &&
                    need.any { it in later }
        }.joinToString(",")
    }

    /** Relations formed by the 岁运 items of [yun] with each other and with the rest of [all]. */
    private fun merged(all: String?, yun: String?, set: String, rules: List<String>): String {
        val yunItems = chars(yun, set)
        val base = chars(all, set).toMutableList()
        yunItems.forEach { base.remove(it) }
        return relations(base + yunItems, base.size, set, rules)
    }

    @JvmStatic
    fun tianGanText(tianGan: String?): String = relations(chars(tianGan, STEMS), 0, STEMS, STEM_RULES)

    @JvmStatic
    fun diZhiText(diZhi: String?): String = relations(chars(diZhi, BRANCHES), 0, BRANCHES, BRANCH_RULES)

    @JvmStatic
    fun getHeavenlyStemText(tianGan: String?): String = tianGanText(tianGan)

    @JvmStatic
    fun getEarthlyBranchText(diZhi: String?): String = diZhiText(diZhi)

    @JvmStatic
    fun formatTianGan(tianGan: String?): String = tianGanText(tianGan)

    @JvmStatic
    fun formatDiZhi(diZhi: String?): String = diZhiText(diZhi)

    /** [all] holds the chart's stems (it may already hold those of [suiYun]); see [merged]. */
    @JvmStatic
    fun mergeTianGan(all: String?, suiYun: String?): String = merged(all, suiYun, STEMS, STEM_RULES)

    @JvmStatic
    fun mergeDiZhi(all: String?, suiYun: String?): String = merged(all, suiYun, BRANCHES, BRANCH_RULES)

    @JvmStatic
    fun getTianGanRelation(all: String?, suiYun: String?): String = mergeTianGan(all, suiYun)

    @JvmStatic
    fun getDiZhiRelation(all: String?, suiYun: String?): String = mergeDiZhi(all, suiYun)

    /** 人元司令: for each month branch the stems in command and their days after the month's 节. */
    private val SI_LING = mapOf(
        '寅' to "戊7丙7甲16", '卯' to "甲10乙20", '辰' to "乙9癸3戊18", '巳' to "戊5庚9丙16",
        '午' to "丙10己9丁11", '未' to "丁9乙3己18", '申' to "戊7壬7庚16", '酉' to "庚10辛20",
        '戌' to "辛9丁3戊18", '亥' to "戊7甲5壬18", '子' to "壬10癸20", '丑' to "癸9辛3己18"
    )

    /** Usual solar day of each month's 节 (立春 Feb 4 … 小寒 Jan 6) and the days of that month. */
    private val JIE_DAY = mapOf(
        '寅' to (4 to 28), '卯' to (6 to 31), '辰' to (5 to 30), '巳' to (6 to 31), '午' to (6 to 30),
        '未' to (7 to 31), '申' to (8 to 31), '酉' to (8 to 30), '戌' to (8 to 31), '亥' to (7 to 30),
        '子' to (7 to 31), '丑' to (6 to 31)
    )

    /**
     * The stem in command (司令) for a birth in month branch [diZhiMonth] on solar day [day]. The
     * days since the month's 节 are counted from its usual date, so a birth within a day of the
     * 节 may fall on either side. "" for an unknown branch.
     */
    @JvmStatic
    fun getSiLing(diZhiMonth: String?, day: Int): String {
        val branch = diZhiMonth.orEmpty().firstOrNull { it in BRANCHES } ?: return ""
        val table = SI_LING[branch] ?: return ""
        val (jieDay, monthDays) = JIE_DAY.getValue(branch)
        val passed = if (day >= jieDay) day - jieDay else day + monthDays - jieDay
        var end = 0
        var last = ""
        Regex("(\\D)(\\d+)").findAll(table).forEach {
            last = it.groupValues[1]
            end += it.groupValues[2].toInt()
            if (passed < end) return last
        }
        return last
    }
}
