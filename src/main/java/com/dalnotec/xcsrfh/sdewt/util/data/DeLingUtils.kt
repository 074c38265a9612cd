package com.dalnotec.xcsrfh.sdewt.util.data

import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils.BRANCHES
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils.STEMS

object DeLingUtils {

    private const val ELEMENTS = "木火土金水"

    /**
     * 旺相休囚死 of the five elements in the month of branch [diZhiMonth], e.g. 寅 gives
     * "木旺；火相；水休；金囚；土死": the season's element is 旺, the one it produces 相, the one
     * producing it 休, the one controlling it 囚 and the one it controls 死. A day master whose
     * element is 旺 or 相 is 得令.
     */
    @JvmStatic
    fun getDeLing(diZhiMonth: String?): String {
        val season = ELEMENTS.indexOf(AlmanacUtil.stemToElement(diZhiMonth.orEmpty()))
        return listOf(0 to "旺", 1 to "相", 4 to "休", 3 to "囚", 2 to "死")
            .joinToString("；") { (step, state) -> "${ELEMENTS[(season + step) % 5]}$state" }
    }

    /** 称骨 weights in 钱: years in 甲子 order, lunar months 1–12, lunar days 1–30, hours 子–亥. */
    private val YEAR = intArrayOf(
        12, 9, 6, 7, 12, 5, 9, 8, 7, 8, 15, 9, 16, 8, 8, 19, 12, 6, 8, 7,
        5, 15, 6, 16, 15, 7, 9, 12, 10, 7, 15, 6, 5, 14, 14, 9, 7, 7, 9, 12,
        8, 7, 13, 5, 14, 5, 9, 17, 5, 7, 12, 8, 8, 6, 19, 6, 8, 16, 10, 6
    )
    private val MONTH = intArrayOf(6, 7, 18, 9, 5, 16, 9, 15, 18, 8, 9, 5)
    private val DAY = intArrayOf(
        5, 10, 8, 15, 16, 15, 8, 16, 8, 16, 9, 17, 8, 17, 10,
        8, 9, 18, 5, 15, 10, 9, 8, 9, 15, 18, 7, 8, 16, 6
    )
    private val HOUR = intArrayOf(16, 6, 7, 10, 9, 16, 10, 8, 8, 9, 6, 6)

    /** 称骨歌 for 2两1钱 up to 7两2钱. */
    private val VERSES = listOf(
        "短命非业谓大空，平生灾难事重重，凶祸频临陷逆境，终世困苦事不成。",
        "身寒骨冷苦伶仃，此命推来行乞人，劳劳碌碌无度日，终年打拱过平生。",
        "此命推来骨自轻，求谋做事事难成，妻儿兄弟应难许，别处他乡作散人。",
        "此命推来福禄无，门庭困苦总难荣，六亲骨肉皆无靠，流浪他乡作老翁。",
        "此命推来祖业微，门庭营度似稀奇，六亲骨肉如冰炭，一世勤劳自把持。",
        "平生衣禄苦中求，独自营谋事不休，离祖出门宜早计，晚来衣禄自无休。",
        "一生作事少商量，难靠祖宗作主张，独马单枪空做去，早年晚岁总无长。",
        "一生行事似飘蓬，祖宗产业在梦中，若不过房改名姓，也当移徙二三通。",
        "初年运限未曾亨，纵有功名在后成，须过四旬才可立，移居改姓始为良。",
        "劳劳碌碌苦中求，东奔西走何日休，若使终身勤与俭，老来稍可免忧愁。",
        "忙忙碌碌苦中求，何日云开见日头，难得祖基家可立，中年衣食渐能周。",
        "初年运蹇事难谋，渐有财源如水流，到得中年衣食旺，那时名利一齐收。",
        "早年做事事难成，百计徒劳枉费心，半世自如流水去，后来运到得黄金。",
        "此命福气果如何，僧道门中衣禄多，离祖出家方为妙，朝晚拜佛念弥陀。",
        "生平福量不周全，祖业根基觉少传，营事生涯宜守旧，时来衣食胜从前。",
        "不须劳碌过平生，独自成家福不轻，早有福星常照命，任君行去百般成。",
        "此命般般事不成，弟兄少力自孤成，虽然祖业须微有，来得明时去不明。",
        "一身骨肉最清高，早入簧门姓氏标，待到年将三十六，蓝衫脱去换红袍。",
        "此命终身运不通，劳劳作事尽皆空，苦心竭力成家计，到得那时在梦中。",
        "平生衣禄是绵长，件件心中自主张，前面风霜多受过，后来必定享安康。",
        "此命推来自不同，为人能干异凡庸，中年还有逍遥福，不比前时运未通。",
        "得宽怀处且宽怀，何用双眉皱不开，若使中年命运济，那时名利一齐来。",
        "为人心性最聪明，作事轩昂近贵人，衣禄一生天数定，不须劳碌是丰亨。",
        "万事由天莫苦求，须知福禄赖人修，当年财帛难如意，晚景欣然更不忧。",
        "名利推来竟若何，前番辛苦后奔波，命中难养男与女，骨肉扶持也不多。",
        "东西南北尽皆通，出姓移居更觉隆，衣禄无穷无数定，中年晚景一般同。",
        "此命推来旺末年，妻荣子贵自怡然，平生原有滔滔福，可有财源如水流。",
        "初年运道未曾亨，若是蹉跎再不兴，兄弟六亲皆无靠，一身事业晚年成。",
        "此命推来福不轻，自成自立显门庭，从来富贵人钦敬，使婢差奴过一生。",
        "为利为名终日劳，中年福禄也多遭，老来是有财星照，不比前番目下高。",
        "一世荣华事事通，不须劳碌自亨通，弟兄叔侄皆如意，家业成时福禄宏。",
        "一世亨通事事能，不须劳苦自然宁，宗族有光欣喜甚，家产丰盈自称心。",
        "此格推来福泽宏，兴家立业在其中，一生衣食安排定，却是人间一富翁。",
        "此命推来厚且清，诗书满腹看功成，丰衣足食自然稳，正是人间有福人。",
        "策马扬鞭争名利，少年作事费筹论，一朝福禄源源至，富贵荣华显六亲。",
        "此格推来礼义通，一身福禄用无穷，甜酸苦辣皆尝过，财源滚滚稳且丰。",
        "福禄丰盈万事全，一身荣耀乐天年，名扬威震人争羡，此世逍遥宛似仙。",
        "平生衣食自然来，名利双全富贵偕，金榜题名登甲第，紫袍玉带走金阶。",
        "细推此格妙且清，必定才高礼义通，甲第之中应有分，扬鞭走马显威荣。",
        "一朝金榜快题名，显祖荣宗立大功，衣食定然原裕足，田园财帛更丰盈。",
        "不作朝中金榜客，定为世上大财翁，聪明天付经书熟，名显高科自是荣。",
        "此命生来福不穷，读书必定显亲宗，紫衣金带为卿相，富贵荣华皆可同。",
        "命主为官福禄长，得来富贵定非常，名题金塔传金榜，定中高科天下扬。",
        "此格威权不可当，紫袍金带坐高堂，荣华富贵谁能及，万古留名姓氏扬。",
        "细推此命福非轻，富贵荣华孰与争，定国安邦人极品，威声显赫震寰瀛。",
        "此格人间一福人，堆金积玉满堂春，从来富贵由天定，正笏垂绅谒圣君。",
        "此命生来福自宏，田园家业最高隆，平生衣禄丰盈足，一世荣华万事通。",
        "富贵由天莫苦求，万事家计不须谋，十年不比前番事，祖业根基千古留。",
        "君是人间衣禄星，一生富贵众人钦，纵然福禄由天定，安享荣华过一生。",
        "此命推来福不轻，不须愁虑苦劳心，荣华富贵已天定，正笏垂绅拜紫宸。",
        "此命生成大不同，公侯卿相在其中，一生自有逍遥福，富贵荣华极品隆。",
        "此格世界罕有生，十代积善产此人，天上紫微来照命，统治万民乐太平。"
    )

    /** 1–99 from digits or from Chinese numerals such as "初八", "十五", "廿三", "正", "冬", "腊". */
    private fun number(text: String): Int {
        val s = text.replace("闰", "").replace("月", "").replace("初", "").trim()
        s.toIntOrNull()?.let { return it }
        when (s) {
            "正" -> return 1
            "冬" -> return 11
            "腊" -> return 12
        }
        val digit = { c: Char -> "一二三四五六七八九".indexOf(c) + 1 }
        return when {
            s.startsWith("廿") -> 20 + s.drop(1).sumOf(digit)
            s.startsWith("卅") -> 30 + s.drop(1).sumOf(digit)
            '十' in s -> {
                val tens = s.substringBefore('十')
                (if (tens.isEmpty()) 1 else digit(tens[0])) * 10 + s.substringAfter('十').sumOf(digit)
            }
            s.length == 1 -> digit(s[0])
            else -> 0
        }
    }

    /** Branch index 0 (子) to 11 (亥) from a branch or from an hour of the day. */
    private fun hourIndex(hour: String): Int {
        hour.firstOrNull { it in BRANCHES }?.let { return BRANCHES.indexOf(it) }
        val h = hour.trim().takeWhile { it.isDigit() }.toIntOrNull() ?: return -1
        return if (h in 0..23) (h + 1) / 2 % 12 else -1
    }

    /**
     * 称骨: the weights of the year pillar [yearGanZhi] and the lunar [month], [day] and [hour]
     * added up. "zhong" holds the weight, e.g. "4两2钱", or "" when any part is unknown; "desc"
     * holds its verse when [withDesc].
     */
    @JvmStatic
    fun getChengGuInfo(yearGanZhi: String, month: String, day: String, hour: String, withDesc: Boolean): Map<String, String> {
        val gan = STEMS.indexOf(yearGanZhi.firstOrNull { it in STEMS } ?: ' ')
        val zhi = BRANCHES.indexOf(yearGanZhi.firstOrNull { it in BRANCHES } ?: ' ')
        val year = (0 until 60).firstOrNull { gan >= 0 && it % 10 == gan && it % 12 == zhi }
        val m = number(month)
        val d = number(day)
        val h = hourIndex(hour)
        if (year == null || m !in 1..12 || d !in 1..30 || h < 0) return mapOf("zhong" to "", "desc" to "")
        val total = YEAR[year] + MONTH[m - 1] + DAY[d - 1] + HOUR[h]
        val zhong = if (total % 10 == 0) "${total / 10}两" else "${total / 10}两${total % 10}钱"
        val desc = if (withDesc) VERSES.getOrElse(total - 21) { "" } else ""
        return mapOf("zhong" to zhong, "desc" to desc)
    }
}
