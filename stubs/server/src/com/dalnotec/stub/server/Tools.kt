/*
 * Answers tool requests with map-shaped results: days and 时辰 whose 宜 lists hold a chosen item, a
 * date's 五运六气, the dates that fit four given pillars, a chart's 格局 text, and a two-person 合盘. Each
 * handler reads its fields from Req, returns fail(code, message) on a bad date or a missing
 * choice, and otherwise wraps its list or map in ok("obj" to ...). Almanac values come from the
 * lunar calendar library, and chart data comes from BaZi and Library. Five-element relations use
 * index arithmetic over 木火土金水: index + 1 is the element generated, and index + 2 is the element
 * overcome.
 */
package com.dalnotec.stub.server

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import com.nlf.calendar.util.ShouXingUtil
import java.time.LocalDate
import java.time.chrono.HijrahDate
import java.time.temporal.ChronoField

/** The tools: 择吉日/择吉时, 五运六气, 四柱查询, 格局 and 合盘. */
object Tools {
    private const val WX = "木火土金水"
    private const val CLIMATE = "风热湿燥寒"
    private const val ORGAN = "肝心脾肺肾"
    private const val YIN = "角徵宫商羽"
    private val QI = listOf("厥阴风木", "少阴君火", "太阴湿土", "少阳相火", "阳明燥金", "太阳寒水")
    private val ZHU_QI = listOf(QI[0], QI[1], QI[3], QI[2], QI[4], QI[5])
    private val STEP = listOf("初之气", "二之气", "三之气", "四之气", "五之气", "终之气")
    private val YUN = listOf("初运", "二运", "三运", "四运", "五运")
    private val XING = setOf("子卯", "寅巳", "巳申", "寅申", "丑戌", "戌未", "丑未", "辰辰", "午午", "酉酉", "亥亥")
    private val PO = setOf("子酉", "午卯", "申巳", "寅亥", "辰丑", "戌未")
    private val COL = listOf("年", "月", "日", "时")

    private fun deg(rad: Double) = String.format("%.1f°", (Math.toDegrees(rad) % 360 + 360) % 360)
    private fun matches(items: List<String>, yi: String) = items.any { yi in it }

    /** A day's almanac, named as the app's LuckyDayListModel. */
    private fun almanac(l: Lunar): Map<String, String> {
        val s = l.solar
        val t = (Solar.fromYmdHms(s.year, s.month, s.day, 12, 0, 0).julianDay - 8 / 24.0 - 2451545) / 36525
        val sun = ShouXingUtil.saLon(t, -1)
        val hijri = try {
            HijrahDate.from(LocalDate.of(s.year, s.month, s.day)).let { "${it[ChronoField.YEAR]}年${it[ChronoField.MONTH_OF_YEAR]}月${it[ChronoField.DAY_OF_MONTH]}日" }
        } catch (e: Exception) { "" }
        val dg = l.dayGan[0]; val dz = l.dayZhi[0]
        return linkedMapOf("year" to "${s.year}", "month" to "${s.month}", "day" to "${s.day}", "weekDesc" to "星期${s.weekInChinese}",
            "lunarCalendarDay" to "${l.yearInGanZhi}年${l.monthInChinese}月${l.dayInChinese}",
            "suitable" to l.dayYi.joinToString(" "), "avoid" to l.dayJi.joinToString(" "),
            "yearOf" to "岁次：${l.yearInGanZhi}年（属${l.yearShengXiao}） ${l.monthInGanZhi}月 ${l.dayInGanZhi}日",
            "fiveElements" to "纳音：年${l.yearNaYin} 月${l.monthNaYin} 日${l.dayNaYin}",
            "pengzuTaboos" to "彭祖百忌：${l.pengZuGan} ${l.pengZuZhi}",
            "eclipticUnderworld" to "黄道黑道：${l.dayTianShen}${l.dayTianShenType}日（${l.dayTianShenLuck}）",
            "twelveValues" to "建除十二神：${l.zhiXing}日", "thoroughfare" to "冲煞：冲${l.dayChongDesc} 煞${l.daySha}",
            "fetalGodFormula" to "胎神：${l.dayPositionTai}", "moslemCalendar" to "回历：$hijri",
            "fiveElementsToday" to "今日五行：$dg${BaZi.ganWx(dg)} $dz${BaZi.zhiWx(dz)}",
            "luckyGod" to "吉神宜趋：${l.dayJiShen.joinToString(" ")}", "demon" to "凶神宜忌：${l.dayXiongSha.joinToString(" ")}",
            "moon" to "月相：${l.yueXiang}", "sunMoonYellowScripture" to "日月黄经：太阳${deg(sun)} 月亮${deg(sun + ShouXingUtil.msaLon(t, -1, -1))}",
            "mengZhongjiYue" to "孟仲季月：${l.season}", "nineStars" to "九星：${l.dayNineStar}", "lizao" to l.liuYao)
    }

    /** The days from startDate on whose 宜 holds the item. */
    fun luckyDays(r: Req): Any {
        val start = BaZi.parseSolar(r.s("startDate")) ?: return fail(400, "起始日期有误")
        val yi = r.s("yi").ifEmpty { return fail(400, "请选择事项") }
        return ok("obj" to (0 until r.i("days", 30).coerceIn(1, 366)).map { start.next(it).lunar }.filter { matches(it.dayYi, yi) }.map(::almanac))
    }

    /** The 时辰 that suit the item: their own 宜 holds it, or the day's does and the hour is 吉. */
    fun luckyHours(r: Req): Any {
        val start = BaZi.parseSolar(r.s("startDate")) ?: return fail(400, "起始日期有误")
        val yi = r.s("yi").ifEmpty { return fail(400, "请选择事项") }
        return ok("obj" to (0 until r.i("days", 1).coerceIn(1, 31)).flatMap { k ->
            val s = start.next(k); val day = matches(s.lunar.dayYi, yi)
            BaZi.calendarHours(s.year, s.month, s.day).filter { h -> matches(h["hourSuitable"].toString().split(" "), yi) || (day && h["jiXiong"] == "吉") }
                .map { h -> LinkedHashMap(h).apply { put("hourTitle", "${s.toYmd()} ${h["hourTitle"]}") } }
        })
    }

    /** 五运六气 of a date; the year runs from 大寒 to 大寒. */
    fun wuYunLiuQi(r: Req): Any {
        val date = try { LocalDate.of(r.i("year"), r.i("month"), r.i("day")) } catch (e: Exception) { return fail(400, "日期有误") }
        fun table(y: Int) = Lunar.fromYmd(y, 6, 1).jieQiTable.mapValues { (_, s) -> LocalDate.of(s.year, s.month, s.day) }
        var y = date.year; var t = table(y)
        if (date < t.getValue("大寒")) t = table(--y)
        val gz = BaZi.gz(y - 4); val g = BaZi.gi(gz[0])
        val e = (g % 5 + 2) % 5; val tai = g % 2 == 0
        val si = (BaZi.zi(gz[1]) % 6 + 1) % 6
        fun md(d: LocalDate) = "${d.monthValue}月${d.dayOfMonth}日"
        fun ts(big: Boolean, k: Int) = (if (big) "太" else "少") + YIN[k]
        fun wx(qi: String) = WX.indexOf(qi.last())
        val qiAt = listOf("大寒", "春分", "小满", "大暑", "秋分", "小雪", "DA_HAN").map { t.getValue(it) }
        val yunAt = listOf("大寒" to 0L, "春分" to 13L, "芒种" to 10L, "处暑" to 7L, "立冬" to 4L, "DA_HAN" to 0L).map { t.getValue(it.first).plusDays(it.second) }
        val q = (0..5).last { date >= qiAt[it] }; val n = (0..4).last { date >= yunAt[it] }
        val ke = QI[(si + 4 + q) % 6]; val zhu = ZHU_QI[q]; val a = wx(ke); val b = wx(zhu); val kn = (e + n) % 5
        val relation = when {
            ke == zhu -> "客主同气，${CLIMATE[a]}气偏盛"
            a == b -> if (ke == QI[1]) "君火加临相火，君位臣则顺" else "相火加临君火，臣位君则逆"
            (a + 1) % 5 == b || (b + 1) % 5 == a -> "客主相生，气相得则和"
            (a + 2) % 5 == b -> "客气克主气，客胜为从"
            else -> "主气克客气，主胜为逆，易生疾病"
        }
        fun item(title: String, value: String, content: String) = mapOf("title" to title, "value" to value, "content" to content)
        return ok("obj" to listOf(
            item("岁运", "${gz}年 ${WX[e]}运${if (tai) "太过" else "不及"}", "${gz}年，年干${gz[0]}化${WX[e]}，为${ts(tai, e)}。" + if (tai)
                "${WX[e]}运太过，${CLIMATE[e]}气流行，${WX[e]}克${WX[(e + 2) % 5]}，${ORGAN[(e + 2) % 5]}易受其邪。"
            else "${WX[e]}运不及，${CLIMATE[e]}气不足，克${WX[e]}之${WX[(e + 3) % 5]}气（${CLIMATE[(e + 3) % 5]}）乘之，${ORGAN[e]}气偏弱。"),
            item("司天", QI[si], "${gz[1]}年${QI[si]}司天，主上半年（初之气至三之气），上半年气候偏${CLIMATE[wx(QI[si])]}。"),
            item("在泉", QI[(si + 3) % 6], "${QI[(si + 3) % 6]}在泉，主下半年（四之气至终之气），下半年气候偏${CLIMATE[wx(QI[(si + 3) % 6])]}。"),
            item("主运", "${YUN[n]} ${ts(tai == ((n - e) % 2 == 0), n)}（${WX[n]}）", "主运年年相同，始于木运（角），终于水运（羽），每步约七十三日。" +
                "今值${YUN[n]}，自${md(yunAt[n])}至${md(yunAt[n + 1].minusDays(1))}，${WX[n]}气主事，气候多${CLIMATE[n]}。"),
            item("客运", "${YUN[n]} ${ts(tai == (n % 2 == 0), kn)}（${WX[kn]}）", "客运以岁运${ts(tai, e)}为初运，依五行相生、太少相间推移。" +
                "今值${YUN[n]}，${WX[kn]}运${if (tai == (n % 2 == 0)) "太过，${CLIMATE[kn]}气偏盛" else "不及，${CLIMATE[kn]}气偏弱"}。"),
            item("主气", "${STEP[q]} $zhu", "主气六步年年不变，始于厥阴风木，终于太阳寒水。今值${STEP[q]}，自${md(qiAt[q])}至${md(qiAt[q + 1].minusDays(1))}，气候多${CLIMATE[b]}。"),
            item("客气", "${STEP[q]} $ke", "客气以司天为三之气、在泉为终之气，逐年推移。今值${STEP[q]}，客气${ke}加临主气${zhu}，$relation。")))
    }

    fun siZhuDates(r: Req): Any {
        val p = listOf("yearPillar", "monthPillar", "dayPillar", "hourPillar").map { r.s(it) }
        if (p.any { it.length != 2 || it[0] !in BaZi.GAN || it[1] !in BaZi.ZHI || BaZi.gi(it[0]) % 2 != BaZi.zi(it[1]) % 2 }) return fail(400, "请选择完整的四柱")
        return ok("obj" to Solar.fromBaZi(p[0], p[1], p[2], p[3], 2, 1900).map { mapOf("formatDate" to BaZi.fmt(it)) })
    }

    fun geJu(r: Req): Any {
        val id = r.s("baZiCelebrityId")
        val chart = if (id.isNotEmpty()) Library.celebrityChart(id) ?: return fail(404, "未找到该名人")
            else BaZi.chart(Birth(BaZi.parseSolar(r.s("solarTime")) ?: return fail(400, "出生时间有误"), 0, r.i("isSplitZiShi", 1) == 1))
        val o = chart.baZiOpinion
        return ok("obj" to mapOf("geJu" to o.geJu, "content" to "${o.riZhu}日主生于${o.diZhiMonth}月，月令藏干${chart.baZiListOnSiZhu[1].zangGan}，" +
            "${o.wangSuaiDesc}，日主${o.wangSuai}，取${o.geJu}。\n${Library.geJuText(o.geJu)}\n喜${o.xi}，忌${o.ji}。"))
    }

    private fun wxRel(x: Char, y: Char) = WX.indexOf(x).let { a -> WX.indexOf(y).let { b ->
        when { a == b -> "比和"; (a + 1) % 5 == b || (b + 1) % 5 == a -> "相生"; else -> "相克" } } }

    private fun ganRel(x: Char, y: Char) = when (Math.abs(BaZi.gi(x) - BaZi.gi(y))) { 5 -> "五合"; 6 -> "相冲"; else -> wxRel(BaZi.ganWx(x), BaZi.ganWx(y)) }

    private fun zhiRel(x: Char, y: Char): List<String> {
        val a = BaZi.zi(x); val b = BaZi.zi(y); val pair = setOf("$x$y", "$y$x")
        return listOfNotNull("六合".takeIf { (a + b) % 12 == 1 }, "三合".takeIf { a != b && a % 4 == b % 4 }, "六冲".takeIf { Math.abs(a - b) == 6 },
            "相刑".takeIf { pair.any { it in XING } }, "六害".takeIf { (a + b) % 12 == 7 }, "相破".takeIf { pair.any { it in PO } })
    }

    private fun energy(o: Opinion, e: Char) = when (e) { '金' -> o.jingEnergy; '木' -> o.muEnergy; '水' -> o.shuiEnergy; '火' -> o.huoEnergy; else -> o.tuEnergy }

    /** 合盘 of two (name, birth) cases, as SynastryChartCreateActivity.Synastry reads it; lists with a header row start with it. */
    fun synastry(cases: List<Pair<String, Birth>>): Map<String, Any> {
        val c = cases.map { BaZi.chart(it.second) }; val o = c.map { it.baZiOpinion }; val p = c.map { it.baZiListOnSiZhu }
        val names = cases.map { it.first }; val dm = o.map { it.tianGanDay[0] }
        fun row(t: String, a: Any, b: Any, j: String = "", para: String = "") = mapOf("title" to t, "case1" to "$a", "case2" to "$b", "jieXi" to j, "paraphrase" to para)
        fun both(f: (Int) -> Any) = listOf(f(0), f(1))
        fun cell(v: String, v2: String = "", title: Boolean = false) = mapOf("value1" to v, "value2" to v2, "isCellTitle" to title)
        val facts = listOf("性别" to both { if (cases[it].second.sex == 1) "女" else "男" }, "生肖" to both { c[it].animal }, "日主" to both { o[it].riZhu },
            "旺衰" to both { o[it].wangSuai }, "格局" to both { o[it].geJu }, "年命纳音" to both { c[it].bz("naYinYear") })
        val rows = mutableListOf("" to listOf(cell("十神", title = true)) + COL.map { cell(it + "柱", title = true) })
        for (k in 0..1) {
            rows.add(names[k] to listOf(cell("天干", title = true)) + p[k].map { cell(it.tianGan, BaZi.shiShen(dm[1 - k], it.tianGan[0])) })
            rows.add("" to listOf(cell("地支", title = true)) + p[k].map { cell(it.diZhi, BaZi.shiShen(dm[1 - k], LunarUtil.ZHI_HIDE_GAN.getValue(it.diZhi)[0][0])) })
        }
        fun rel(t: String, a: String, b: String, list: List<String>) = row(t, a, b, list.joinToString("、"), list.joinToString("") { Library.relation(it) })
        val detail = listOf(row("项目", names[0], names[1], "关系", "释义")) + (0..3).flatMap { i ->
            val g = p.map { it[i].tianGan[0] }; val z = p.map { it[i].diZhi[0] }
            val label = listOf("（生肖）", "", "（夫妻宫）", "")[i]
            listOf(rel("${COL[i]}干", "${g[0]}", "${g[1]}", listOf(ganRel(g[0], g[1]))), rel("${COL[i]}支$label", "${z[0]}", "${z[1]}", zhiRel(z[0], z[1])))
        }
        val naYin = (0..3).map { i ->
            val a = p[0][i].naYin; val b = p[1][i].naYin; val x = a.last(); val y = b.last()
            row("${COL[i]}柱", a, b, when (wxRel(x, y)) {
                "比和" -> "比和"; "相生" -> if ((WX.indexOf(x) + 1) % 5 == WX.indexOf(y)) "${x}生$y" else "${y}生$x"
                else -> if ((WX.indexOf(x) + 2) % 5 == WX.indexOf(y)) "${x}克$y" else "${y}克$x"
            })
        }
        val wuXing = listOf(row("五行", names[0], names[1])) + "金木水火土".map { e -> row("$e", "${energy(o[0], e)}%", "${energy(o[1], e)}%") }
        fun help(k: Int) = o[k].xi.split("、").joinToString(" ") { "$it${energy(o[1 - k], it[0])}%" }
        val xiJi = listOf(row("喜忌", names[0], names[1]), row("旺衰", o[0].wangSuai, o[1].wangSuai), row("喜用", o[0].xi.replace("、", " "), o[1].xi.replace("、", " ")),
            row("忌神", o[0].ji.replace("、", " "), o[1].ji.replace("、", " ")), row("对方含喜用", help(0), help(1)))
        return linkedMapOf("chart" to mapOf("userCaseNameLeft" to names[0], "sexLeft" to cases[0].second.sex, "solarTimeLeft" to c[0].dateFormat,
            "lunarDateLeftFormat" to c[0].bz("lunarDateFormat"), "userCaseNameRight" to names[1], "sexRight" to cases[1].second.sex,
            "solarTimeRight" to c[1].dateFormat, "lunarDateRightFormat" to c[1].bz("lunarDateFormat")),
            "siZhuLeft" to p[0].map { mapOf("title" to it.title, "tianGan" to it.tianGan, "zhuXin" to it.zhuXin, "diZhi" to it.diZhi, "fuXin" to it.fuXin) },
            "siZhuRight" to p[1].map { mapOf("title" to it.title, "tianGan" to it.tianGan, "zhuXin" to it.zhuXin, "diZhi" to it.diZhi, "fuXin" to it.fuXin) },
            "daYunLeft" to c[0].daYunYearMap.filter { it.isXiaoYun == 0 }.map { mapOf("daYunYear" to it.daYunYear, "yunSui" to it.yunSui, "yunTianGan" to it.yunTianGan, "yunDiZhi" to it.yunDiZhi) },
            "daYunRight" to c[1].daYunYearMap.filter { it.isXiaoYun == 0 }.map { mapOf("daYunYear" to it.daYunYear, "yunSui" to it.yunSui, "yunTianGan" to it.yunTianGan, "yunDiZhi" to it.yunDiZhi) },
            "info" to listOf("", names[0], names[1]) + facts.flatMap { listOf(it.first) + it.second.map { v -> "$v" } },
            "table" to rows.mapIndexed { i, (t, cells) -> mapOf("title" to t, "listChild" to cells, "isLastRow" to (i == rows.size - 1)) },
            "detail" to detail, "naYin" to naYin, "wuXing" to wuXing, "xiJi" to xiJi)
    }
}
