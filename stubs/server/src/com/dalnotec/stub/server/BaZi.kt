package com.dalnotec.stub.server

import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import com.nlf.calendar.util.LunarUtil
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin

class ShenSha(val shenShaName: String, val shenShaParaphrase: String)

/** One column of a chart (年柱, 大运, 流年 ...), named as the app's BaZiListOnSiZhuModel. */
class Pillar(val title: String, val tianGan: String, val diZhi: String) {
    var zhuXin = ""; var zhuXinStr = ""; var fuXin = ""; var fuXinStr = ""; var zangGan = ""
    var xinYun = ""; var paraphrase = ""; var kongWang = ""; var naYin = ""; var xun = ""; var shenSha = ""
    var itemLunarDate = ""
    var zangGanList = listOf<String>(); var fuXingList = listOf<String>(); var shenShaVoList = listOf<ShenSha>()
}

class Opinion {
    var accomplice = ""; var differentAccomplice = ""
    var jingEnergy = 0; var muEnergy = 0; var shuiEnergy = 0; var huoEnergy = 0; var tuEnergy = 0
    var jingCount = 0; var muCount = 0; var shuiCount = 0; var huoCount = 0; var tuCount = 0
    var jingCangGanCount = 0; var muCangGanCount = 0; var shuiCangGanCount = 0; var huoCangGanCount = 0; var tuCangGanCount = 0; var cangGanTotal = 0
    var jingName = ""; var muName = ""; var shuiName = ""; var huoName = ""; var tuName = ""
    var wangSuai = ""; var geJu = ""; var xi = ""; var ji = ""
    var noteWangSuai = ""; var noteGeJu = ""; var noteXi = ""; var noteJi = ""
    var riZhu = ""; var yinYang = ""; var tianGanDay = ""; var diZhiMonth = ""; var wangSuaiDesc = ""
    var deShiLing = ""; var deShiDi = ""; var deShiShi = ""
    var tiaoHouPrimaryGod = ""; var tiaoHouTouGan = ""; var tiaoHouCangGan = ""; var tiaoHouStatus = ""
}

class UserCase(var id: Long = 0, var caseName: String = "", var caseRemark: String = "", var noteSummary: String = "")
class XiYong(val title: String, val xiYonShen: String, val xiYonShenAnalysis: String)
class DaYunItem(val daYunYear: String, val yunSui: Int, val yunTianGan: String, val yunDiZhi: String, val liuNianCount: Int, val isXiaoYun: Int, val yunPaiPanData: Pillar)

/** A computed chart, field for field as the app's CSBasicModel reads it. */
class Chart {
    var isSaveCase = 0; var dateFormat = ""; var solarTime = ""; var animal = ""; var xinZuo = ""; var daYunDesc = ""; var jiaoYun = ""
    var beforeJieQiName = ""; var beforeJieQiCountDay = ""; var afterJieQiName = ""; var afterJieQiCountDay = ""
    var beforeJieRiName = ""; var beforeJieRiCountDay = ""; var afterJieRiName = ""; var afterJieRiCountDay = ""
    var baZi = linkedMapOf<String, Any>()
    var baZiOpinion = Opinion()
    var baZiUserCase = UserCase()
    var baZiListOnSiZhu = listOf<Pillar>()
    var daYunYearMap = listOf<DaYunItem>()
    var xiYonShenList = listOf<XiYong>()
    var taiYuanPaiPanData: Pillar? = null; var mingGongPaiPanData: Pillar? = null; var shenGongPaiPanData: Pillar? = null
    fun bz(key: String) = baZi[key]?.toString().orEmpty()
}

/** Birth data a chart is computed from; [solar] is the true solar time. */
class Birth(val solar: Solar, val sex: Int, val splitZi: Boolean = true, val liChunAnimal: Boolean = true, val dateFormat: String = "", val xiaoYun: Boolean = true)

/** The natal stems and branches other columns are read against. */
class Natal(val yg: Char, val yz: Char, val mz: Char, val dg: Char, val dz: Char, val hg: Char, val hz: Char)

object BaZi {
    const val GAN = "甲乙丙丁戊己庚辛壬癸"
    const val ZHI = "子丑寅卯辰巳午未申酉戌亥"
    private const val WX = "木火土金水"
    private val HIDE = arrayOf("癸", "己癸辛", "甲丙戊", "乙", "戊乙癸", "丙庚戊", "丁己", "己丁乙", "庚壬戊", "辛", "戊辛丁", "壬甲")
    private val STAGE = arrayOf("长生", "沐浴", "冠带", "临官", "帝旺", "衰", "病", "死", "墓", "绝", "胎", "养")
    private val STAGE_DESC = arrayOf("如人初生，生机萌发，主得助、有后劲。", "如婴儿沐浴，气尚柔嫩，主多变、重情。", "如人成年加冠，渐显锋芒，主上进。",
        "如人出仕，自立有成，主稳健、得禄。", "如人壮盛，气势最强，主刚强、自主。", "盛极转衰，气势渐退，主守成、持重。",
        "气弱如病，力有不逮，主多虑。", "气息将绝，主沉静、内敛。", "如入库藏，收藏归根，主积蓄、保守。",
        "气尽而绝，主变动、重新开始。", "如胎受气，孕育新机，主希望。", "如胎养护，待时而发，主安稳。")
    private const val STAGE_START = "亥午寅酉寅酉巳子申卯"
    private const val NAYIN = "海中金炉中火大林木路旁土剑锋金山头火涧下水城头土白蜡金杨柳木泉中水屋上土霹雳火松柏木长流水" +
        "砂中金山下火平地木壁上土金箔金覆灯火天河水大驿土钗钏金桑柘木大溪水沙中土天上火石榴木大海水"
    private val GROUP = arrayOf("比劫", "食伤", "财才", "官杀", "印枭")
    private val TIANYI = arrayOf("丑未", "子申", "亥酉", "亥酉", "丑未", "子申", "丑未", "寅午", "卯巳", "卯巳")
    private val TAIJI = arrayOf("子午", "卯酉", "辰戌丑未", "寅亥", "巳申")
    private val SHA_DESC = mapOf(
        "天乙贵人" to "<p>最吉之神，主逢凶化吉、得人扶助，遇事有贵人相帮。</p>",
        "太极贵人" to "<p>主聪明好学，喜钻研玄理、哲学、宗教之学。</p>",
        "文昌贵人" to "<p>主聪明过人，利读书、考试与文墨。</p>",
        "禄神" to "<p>日干临官之地，主衣禄充足、身有所依。</p>",
        "羊刃" to "<p>刚烈之星，主性急果断；身弱得之为助，身强逢之宜制。</p>",
        "金舆" to "<p>主性情温和、仪容端正，得配偶之助，出入有车。</p>",
        "国印贵人" to "<p>主诚实可靠、办事公正，宜掌权印、任职事。</p>",
        "天德贵人" to "<p>主逢凶化吉、心地善良，一生少灾。</p>",
        "月德贵人" to "<p>主仁慈宽厚，得福荫、少灾难。</p>",
        "驿马" to "<p>主奔波走动、迁移出行，动中求财。</p>",
        "桃花" to "<p>又名咸池，主人缘、风流与艺术才华。</p>",
        "华盖" to "<p>主孤高清雅，喜艺术、宗教、玄学。</p>",
        "将星" to "<p>主有组织与领导才能，能服众。</p>",
        "劫煞" to "<p>主有魄力，亦主破耗、意外，宜谨慎。</p>",
        "亡神" to "<p>主心机深沉，亦主是非官讼，宜守正。</p>",
        "红鸾" to "<p>主婚恋喜庆之事。</p>",
        "天喜" to "<p>主喜庆、添丁之事。</p>",
        "孤辰" to "<p>主性情孤独，男命忌之。</p>",
        "寡宿" to "<p>主性情清冷，女命忌之。</p>",
        "魁罡" to "<p>日柱逢之，主性格刚强、聪明果断，喜身旺。</p>")
    private val FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun gi(c: Char) = GAN.indexOf(c)
    fun zi(c: Char) = ZHI.indexOf(c)
    fun ganWx(g: Char) = "木木火火土土金金水水"[gi(g)]
    fun zhiWx(z: Char) = "水土木木土火火土金金土水"[zi(z)]
    private fun wi(c: Char) = WX.indexOf(c)
    fun jiaZi(g: Char, z: Char) = (6 * gi(g) - 5 * zi(z) + 60) % 60
    fun gz(i: Int) = "" + GAN[Math.floorMod(i, 60) % 10] + ZHI[Math.floorMod(i, 60) % 12]
    fun naYin(g: Char, z: Char) = (jiaZi(g, z) / 2 * 3).let { NAYIN.substring(it, it + 3) }
    private fun xunHead(g: Char, z: Char) = (zi(z) - gi(g) + 12) % 12
    fun kong(g: Char, z: Char) = xunHead(g, z).let { "" + ZHI[(it + 10) % 12] + ZHI[(it + 11) % 12] }

    /** 旺相休囚死 of the day stem in the month branch's season. */
    fun season(dm: Char, mz: Char) = when ((wi(ganWx(dm)) - wi(zhiWx(mz)) + 5) % 5) { 0 -> "旺"; 1 -> "相"; 4 -> "休"; 3 -> "囚"; else -> "死" }

    fun shiShen(dm: Char, g: Char): String {
        val same = gi(dm) % 2 == gi(g) % 2
        return when ((wi(ganWx(g)) - wi(ganWx(dm)) + 5) % 5) {
            0 -> if (same) "比肩" else "劫财"
            1 -> if (same) "食神" else "伤官"
            2 -> if (same) "偏财" else "正财"
            3 -> if (same) "七杀" else "正官"
            else -> if (same) "偏印" else "正印"
        }
    }

    private fun stageIdx(dm: Char, z: Char): Int {
        val s = zi(STAGE_START[gi(dm)])
        return if (gi(dm) % 2 == 0) (zi(z) - s + 12) % 12 else (s - zi(z) + 12) % 12
    }

    fun pillar(title: String, gz: String, n: Natal?, isDay: Boolean = false): Pillar {
        val g = gz[0]; val z = gz[1]
        val p = Pillar(title, g.toString(), z.toString())
        val hide = HIDE[zi(z)]
        p.zangGan = hide
        p.zangGanList = hide.map { "$it${ganWx(it)}" }
        p.kongWang = kong(g, z); p.naYin = naYin(g, z); p.xun = "甲" + ZHI[xunHead(g, z)]
        if (n != null) {
            p.zhuXin = if (isDay) "日主" else shiShen(n.dg, g)
            p.zhuXinStr = p.zhuXin
            p.fuXingList = hide.map { shiShen(n.dg, it) }
            p.fuXin = p.fuXingList.joinToString("\n"); p.fuXinStr = p.fuXingList[0]
            val s = stageIdx(n.dg, z)
            p.xinYun = STAGE[s]; p.paraphrase = "${n.dg}日主临$z 为${STAGE[s]}：${STAGE_DESC[s]}"
            p.shenShaVoList = shenSha(g, z, n, isDay)
            p.shenSha = p.shenShaVoList.joinToString("\n") { it.shenShaName }
        }
        return p
    }

    private fun shenSha(g: Char, z: Char, n: Natal, isDay: Boolean): List<ShenSha> {
        val names = ArrayList<String>()
        fun add(name: String, hit: Boolean) { if (hit && name !in names) names.add(name) }
        val x = zi(z); val d = gi(n.dg)
        add("天乙贵人", z in TIANYI[d] || z in TIANYI[gi(n.yg)])
        add("太极贵人", z in TAIJI[d / 2])
        add("文昌贵人", z == "巳午申酉申酉亥子寅卯"[d])
        add("禄神", z == "寅卯巳午巳午申酉亥子"[d])
        add("羊刃", z == "卯辰午未午未酉戌子丑"[d])
        add("金舆", z == "辰巳未申未申戌亥丑寅"[d])
        add("国印贵人", z == "戌亥丑寅丑寅辰巳未申"[d])
        add("天德贵人", "巳庚丁申壬辛亥甲癸寅丙乙"[zi(n.mz)].let { it == g || it == z })
        add("月德贵人", g == "壬庚丙甲"[zi(n.mz) % 4])
        for (base in listOf(n.yz, n.dz)) {
            val k = zi(base) % 4
            add("驿马", x == intArrayOf(2, 11, 8, 5)[k]); add("桃花", x == intArrayOf(9, 6, 3, 0)[k])
            add("华盖", x == intArrayOf(4, 1, 10, 7)[k]); add("将星", x == intArrayOf(0, 9, 6, 3)[k])
            add("劫煞", x == intArrayOf(5, 2, 11, 8)[k]); add("亡神", x == intArrayOf(11, 8, 5, 2)[k])
        }
        add("红鸾", x == (15 - zi(n.yz)) % 12); add("天喜", x == (21 - zi(n.yz)) % 12)
        val q = (zi(n.yz) + 1) % 12 / 3
        add("孤辰", x == intArrayOf(2, 5, 8, 11)[q]); add("寡宿", x == intArrayOf(10, 1, 4, 7)[q])
        add("魁罡", isDay && "$g$z" in setOf("庚辰", "庚戌", "壬辰", "戊戌"))
        return names.map { ShenSha(it, SHA_DESC[it].orEmpty()) }
    }

    fun fmt(s: Solar) = String.format("%04d-%02d-%02d %02d:%02d", s.year, s.month, s.day, s.hour, s.minute)
    fun fmtCn(s: Solar) = String.format("%04d年%02d月%02d日 %02d:%02d", s.year, s.month, s.day, s.hour, s.minute)

    /** Reads "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH:mm", "yyyy.MM.dd" and the like, or "农历1990年四月廿一 10:00". */
    fun parseSolar(text: String): Solar? = try {
        val s = text.trim()
        val lunar = Regex("农历(\\d{1,4})年(闰?)(.+?)月(.+?)(?:\\s+(\\d{1,2})[:：](\\d{1,2}))?$").find(s)
        if (lunar != null) {
            val v = lunar.groupValues
            val m = LunarUtil.MONTH.indexOf(v[3]); val d = LunarUtil.DAY.indexOf(v[4].trim())
            if (m < 1 || d < 1) null
            else Lunar.fromYmdHms(v[1].toInt(), if (v[2].isEmpty()) m else -m, d, v[5].toIntOrNull() ?: 0, v[6].toIntOrNull() ?: 0, 0).solar
        } else Regex("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2})[:：](\\d{1,2}))?").find(s)?.groupValues?.let { v ->
            Solar.fromYmdHms(v[1].toInt(), v[2].toInt(), v[3].toInt(), v[4].toIntOrNull() ?: 0, v[5].toIntOrNull() ?: 0, 0)
        }
    } catch (e: Exception) {
        null
    }

    /** True solar time: the zone meridian's 4 minutes a degree, the equation of time, less an hour of summer time. */
    fun solarTime(dateStr: String, longitude: String, dst: Int, zone: String): String? {
        val s = parseSolar(dateStr) ?: return null
        val lon = longitude.toDoubleOrNull() ?: return null
        val tz = Regex("([+-])\\s*(\\d{1,2})(?::?(\\d{2}))?").find(zone)?.groupValues?.let {
            (if (it[1] == "-") -1 else 1) * (it[2].toInt() + (it[3].toIntOrNull() ?: 0) / 60.0)
        } ?: 8.0
        val t = LocalDateTime.of(s.year, s.month, s.day, s.hour, s.minute)
        val b = 2 * PI * (t.dayOfYear - 81) / 364.0
        val eot = 9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b)
        val minutes = (lon - tz * 15) * 4 + eot - (if (dst == 1) 60 else 0)
        return t.plusSeconds((minutes * 60).roundToLong()).format(FMT)
    }

    private fun festivals(d: LocalDate): List<String> = Solar.fromYmd(d.year, d.monthValue, d.dayOfMonth).let { it.festivals + it.lunar.festivals }

    /** The birth date, lunar date and four pillars, as the case and report lists show them. */
    fun brief(solar: Solar, splitZi: Boolean = true): LinkedHashMap<String, Any> {
        val lunar = solar.lunar; val ec = lunar.eightChar.apply { sect = if (splitZi) 2 else 1 }
        return linkedMapOf<String, Any>("tianGanYear" to ec.yearGan, "tianGanMonth" to ec.monthGan, "tianGanDay" to ec.dayGan, "tianGanHour" to ec.timeGan,
            "diZhiYear" to ec.yearZhi, "diZhiMonth" to ec.monthZhi, "diZhiDay" to ec.dayZhi, "diZhiHour" to ec.timeZhi,
            "year" to solar.year.toString(), "month" to solar.month, "day" to solar.day, "hour" to solar.hour, "minute" to solar.minute,
            "nongLiYear" to lunar.yearInGanZhi + "年", "nongLiMonth" to lunar.monthInChinese + "月", "nongLiDay" to lunar.dayInChinese,
            "nongLiHour" to lunar.timeZhi + "时", "lunarDateFormat" to "${lunar.yearInGanZhi}年${lunar.monthInChinese}月${lunar.dayInChinese} ${lunar.timeZhi}时",
            "animal" to lunar.yearShengXiaoByLiChun)
    }

    /** 三合 and 六合 of the year branch, as the report's 生肖贵人 line. */
    fun animalDignitary(yearZhi: Char): String {
        val a = "鼠牛虎兔龙蛇马羊猴鸡狗猪"; val z = zi(yearZhi)
        return "<p>生肖属${a[z]}，三合贵人为${a[(z + 4) % 12]}、${a[(z + 8) % 12]}，六合贵人为${a[(13 - z) % 12]}。</p>"
    }

    fun chart(b: Birth): Chart {
        val solar = b.solar; val lunar = solar.lunar
        val ec = lunar.eightChar.apply { sect = if (b.splitZi) 2 else 1 }
        val gans = ec.yearGan + ec.monthGan + ec.dayGan + ec.timeGan
        val zhis = ec.yearZhi + ec.monthZhi + ec.dayZhi + ec.timeZhi
        val n = Natal(gans[0], zhis[0], zhis[1], gans[2], zhis[2], gans[3], zhis[3])
        val c = Chart()
        c.dateFormat = b.dateFormat.ifEmpty { fmtCn(solar) }
        c.solarTime = fmt(solar)
        c.animal = if (b.liChunAnimal) lunar.yearShengXiaoByLiChun else lunar.yearShengXiao
        c.xinZuo = solar.xingZuo + "座"
        c.baZiListOnSiZhu = listOf("年柱", "月柱", "日柱", "时柱").mapIndexed { i, t -> pillar(t, "${gans[i]}${zhis[i]}", n, i == 2) }
        c.taiYuanPaiPanData = pillar("胎元", ec.taiYuan, n)
        c.mingGongPaiPanData = pillar("命宫", ec.mingGong, n)
        c.shenGongPaiPanData = pillar("身宫", ec.shenGong, n)
        c.baZi = brief(solar, b.splitZi)
        listOf("Year", "Month", "Day", "Hour").forEachIndexed { i, k -> c.baZi["xunKong$k"] = kong(gans[i], zhis[i]) }
        c.baZi.putAll(linkedMapOf("naYinYear" to naYin(gans[0], zhis[0]),
            "siZhuTianGan" to gans.toList().joinToString("-"), "siZhuDiZhi" to zhis.toList().joinToString("-"),
            "birthdayJiSheng" to "喜神：${lunar.dayPositionXiDesc}\n福神：${lunar.dayPositionFuDesc}\n财神：${lunar.dayPositionCaiDesc}\n" +
                "阳贵神：${lunar.dayPositionYangGuiDesc}\n阴贵神：${lunar.dayPositionYinGuiDesc}",
            "taiYuan" to ec.taiYuan, "taiXi" to ec.taiXi, "mingGong" to ec.mingGong, "shenGong" to ec.shenGong))
        c.baZiOpinion = opinion(gans, zhis)
        val o = c.baZiOpinion
        c.xiYonShenList = listOf(
            XiYong("喜用神", o.xi.split("、").joinToString("、") { "喜$it" }, "日主${o.riZhu}${o.wangSuai}，宜${o.xi}之气${if (o.accomplice.toInt() >= 50) "泄耗制衡" else "生扶帮身"}。"),
            XiYong("忌神", o.ji.split("、").joinToString("、") { "忌$it" }, "${o.ji}之气${if (o.accomplice.toInt() >= 50) "再增其势" else "更损日主"}，宜避之。"))

        val prev = lunar.getPrevJieQi(false); val next = lunar.getNextJieQi(false)
        val day = LocalDate.of(solar.year, solar.month, solar.day)
        fun days(s: Solar) = Math.abs(LocalDate.of(s.year, s.month, s.day).toEpochDay() - day.toEpochDay()).toString()
        c.beforeJieQiName = prev.name; c.beforeJieQiCountDay = days(prev.solar)
        c.afterJieQiName = next.name; c.afterJieQiCountDay = days(next.solar)
        (0L..400L).firstOrNull { festivals(day.minusDays(it)).isNotEmpty() }?.let { c.beforeJieRiName = festivals(day.minusDays(it))[0]; c.beforeJieRiCountDay = "$it" }
        (1L..400L).firstOrNull { festivals(day.plusDays(it)).isNotEmpty() }?.let { c.afterJieRiName = festivals(day.plusDays(it))[0]; c.afterJieRiCountDay = "$it" }

        val yun = ec.getYun(if (b.sex == 1) 0 else 1)
        c.daYunDesc = "出生后${yun.startYear}年${yun.startMonth}个月${yun.startDay}天${yun.startHour}小时起运"
        val start = yun.startSolar
        val g1 = Math.floorMod(start.year - 4, 10)
        c.jiaoYun = "${start.year}年${start.month}月${start.day}日交运，此后逢${GAN[g1]}、${GAN[(g1 + 5) % 10]}年交大运"
        c.daYunYearMap = yun.getDaYun(11).filter { (it.index > 0 || b.xiaoYun) && it.endYear >= it.startYear }.map { d ->
            val xiao = d.index == 0
            val p = if (xiao) pillar("小运", d.xiaoYun[0].ganZhi, n) else pillar("大运", d.ganZhi, n)
            DaYunItem(d.startYear.toString(), d.startAge, p.tianGan, p.diZhi, d.endYear - d.startYear + 1, if (xiao) 1 else 0, p)
        }
        return c
    }

    private fun opinion(gans: String, zhis: String): Opinion {
        val o = Opinion()
        val dm = gans[2]; val e = wi(ganWx(dm)); val mz = zhis[1]
        val score = DoubleArray(5); val count = IntArray(5); val cang = IntArray(5)
        gans.forEach { score[wi(ganWx(it))] += 1.0; count[wi(ganWx(it))]++ }
        zhis.forEachIndexed { i, z ->
            count[wi(zhiWx(z))]++
            val h = HIDE[zi(z)]
            val w = when (h.length) { 1 -> doubleArrayOf(1.0); 2 -> doubleArrayOf(.7, .3); else -> doubleArrayOf(.6, .3, .1) }
            h.forEachIndexed { k, g -> score[wi(ganWx(g))] += w[k] * (if (i == 1) 2.0 else 1.0); cang[wi(ganWx(g))]++ }
        }
        val total = score.sum()
        val raw = score.map { it * 100 / total }
        val pct = raw.map { it.toInt() }.toIntArray()
        raw.indices.sortedByDescending { raw[it] - pct[it] }.take(100 - pct.sum()).forEach { pct[it]++ }
        // 金 木 水 火 土 in the app's field order
        o.jingEnergy = pct[3]; o.muEnergy = pct[0]; o.shuiEnergy = pct[4]; o.huoEnergy = pct[1]; o.tuEnergy = pct[2]
        o.jingCount = count[3]; o.muCount = count[0]; o.shuiCount = count[4]; o.huoCount = count[1]; o.tuCount = count[2]
        o.jingCangGanCount = cang[3]; o.muCangGanCount = cang[0]; o.shuiCangGanCount = cang[4]; o.huoCangGanCount = cang[1]; o.tuCangGanCount = cang[2]
        o.cangGanTotal = cang.sum()
        fun name(x: Int) = GROUP[(x - e + 5) % 5]
        o.jingName = name(3); o.muName = name(0); o.shuiName = name(4); o.huoName = name(1); o.tuName = name(2)
        val acc = pct[e] + pct[(e + 4) % 5]
        o.accomplice = acc.toString(); o.differentAccomplice = (100 - acc).toString()
        o.riZhu = "$dm${ganWx(dm)}"; o.yinYang = if (gi(dm) % 2 == 0) "阳" else "阴"
        o.tianGanDay = dm.toString(); o.diZhiMonth = mz.toString()

        val state = season(dm, mz)
        val deLing = state == "旺" || state == "相"
        val roots = zhis.filter { z -> HIDE[zi(z)].any { wi(ganWx(it)) == e } }.toList().distinct()
        val helpers = listOf(0 to "年干", 1 to "月干", 3 to "时干").filter { (i, _) -> wi(ganWx(gans[i])).let { it == e || it == (e + 4) % 5 } }
        val dmWx = ganWx(dm); val mWx = zhiWx(mz)
        o.deShiLing = (if (deLing) "得令" else "失令") + "：${dm}${dmWx}生于${mz}月，${mWx}当令，${dmWx}处${state}地。"
        o.deShiDi = if (roots.isNotEmpty()) "得地：${roots.joinToString("、")}中藏$dmWx，日主有根。" else "失地：地支不见${dmWx}根，日主虚浮。"
        o.deShiShi = if (helpers.size >= 2) "得势：${helpers.joinToString("、") { it.second + gans[it.first] }}生扶帮身。" else "失势：天干帮身者少。"
        o.wangSuaiDesc = listOf(if (deLing) "得令" else "失令", if (roots.isNotEmpty()) "得地" else "失地", if (helpers.size >= 2) "得势" else "失势").joinToString("、")
        o.wangSuai = when { acc >= 65 -> "身旺"; acc >= 55 -> "偏旺"; acc >= 45 -> "平和"; acc >= 35 -> "偏弱"; else -> "身弱" }

        val others = "" + gans[0] + gans[1] + gans[3]
        val pick = HIDE[zi(mz)].firstOrNull { it in others && wi(ganWx(it)) != e } ?: HIDE[zi(mz)][0]
        o.geJu = shiShen(dm, pick).let { if (it == "比肩") "建禄格" else it + "格" }
        val xi = if (acc >= 50) listOf((e + 1) % 5, (e + 2) % 5) else listOf((e + 4) % 5, e)
        val ji = if (acc >= 50) listOf((e + 4) % 5, e) else listOf((e + 3) % 5, (e + 2) % 5)
        o.xi = xi.joinToString("、") { WX[it].toString() }; o.ji = ji.joinToString("、") { WX[it].toString() }

        val gods = Library.tiaoHou(dm, mz)
        if (gods.isNotEmpty()) {
            val hidden = zhis.map { HIDE[zi(it)] }.joinToString("")
            o.tiaoHouPrimaryGod = "${gods[0]}${ganWx(gods[0])}"
            o.tiaoHouTouGan = gods.filter { it in others }
            o.tiaoHouCangGan = gods.filter { it in hidden }
            o.tiaoHouStatus = when { gods[0] in others -> "佳"; gods[0] in hidden || o.tiaoHouTouGan.isNotEmpty() -> "一般"; else -> "欠缺" }
        }
        return o
    }

    private val MEANING = mapOf("比肩" to "自我、同辈与独立", "劫财" to "竞争、合作与开销", "食神" to "才艺、口福与温和的表达",
        "伤官" to "才华、锋芒与创新", "正财" to "稳定的收入与务实", "偏财" to "机遇之财与交际", "正官" to "规则、职位与名誉",
        "七杀" to "压力、魄力与开拓", "正印" to "学识、庇护与贵人", "偏印" to "专精、悟性与独特的思维")
    val REPORT_TYPES = listOf("总盘", "财运", "爱情", "亲情", "父母", "事业", "婚姻")

    /** A report, as HTML, read from the chart; [type] is an index of [REPORT_TYPES]. */
    fun reportHtml(c: Chart, type: Int, sex: Int, year: Int): String {
        val o = c.baZiOpinion; val p = c.baZiListOnSiZhu
        val stars = p.flatMapIndexed { i, x -> (if (i == 2) listOf() else listOf(x.zhuXin)) + x.fuXingList }
        fun has(vararg names: String) = stars.count { it in names }
        fun where(vararg names: String) = p.filter { it.zhuXin in names || it.fuXingList.any { f -> f in names } }.joinToString("、") { it.title }.ifEmpty { "无" }
        val sb = StringBuilder()
        sb.append("<h3>命局概述</h3><p>${o.riZhu}日主生于${o.diZhiMonth}月，${o.wangSuaiDesc}，同党${o.accomplice}%、异党${o.differentAccomplice}%，日主${o.wangSuai}。</p>")
        val els = listOf("金" to o.jingEnergy, "木" to o.muEnergy, "水" to o.shuiEnergy, "火" to o.huoEnergy, "土" to o.tuEnergy)
        sb.append("<h3>五行</h3><p>${els.joinToString("，") { "${it.first}${it.second}%" }}。五行以${els.maxByOrNull { it.second }!!.first}最旺，" +
            "${els.minByOrNull { it.second }!!.first}最弱。</p>")
        val g = o.geJu.removeSuffix("格").let { if (it == "建禄") "比肩" else it }
        sb.append("<h3>格局</h3><p>月令${o.diZhiMonth}，取${o.geJu}。${g}主${MEANING[g]}。</p>")
        sb.append("<h3>喜忌</h3><p>喜${o.xi}，忌${o.ji}。</p>")
        if (o.tiaoHouPrimaryGod.isNotEmpty())
            sb.append("<h3>调候</h3><p>${o.riZhu}生${o.diZhiMonth}月，调候以${o.tiaoHouPrimaryGod}为先；天干透出：${o.tiaoHouTouGan.ifEmpty { "无" }}，" +
                "地支藏：${o.tiaoHouCangGan.ifEmpty { "无" }}，调候${o.tiaoHouStatus}。</p>")
        val spouse = if (sex == 1) arrayOf("正官", "七杀") else arrayOf("正财", "偏财")
        val topic = when (type) {
            1 -> "财运" to "财星（正财、偏财）共${has("正财", "偏财")}见，位于${where("正财", "偏财")}。" +
                if (o.accomplice.toInt() >= 50) "身强能任财，宜主动求财。" else "身弱财多，宜借力求财、量力而行。"
            2, 6 -> (if (type == 2) "爱情" else "婚姻") to "配偶星（${spouse.joinToString("、")}）共${has(*spouse)}见，位于${where(*spouse)}；" +
                "日支${p[2].diZhi}为夫妻宫，藏${p[2].fuXingList.joinToString("、")}。" +
                (if (p.any { x -> x.shenShaVoList.any { it.shenShaName == "桃花" || it.shenShaName == "红鸾" } }) "命带桃花、红鸾，异性缘佳。" else "")
            3 -> "亲情" to "比劫（兄弟姐妹、朋友）共${has("比肩", "劫财")}见，位于${where("比肩", "劫财")}。"
            4 -> "父母" to "印星（母亲）共${has("正印", "偏印")}见，位于${where("正印", "偏印")}；偏财（父亲）${has("偏财")}见。年柱为祖上、月柱为父母宫：" +
                "${p[0].tianGan}${p[0].diZhi}、${p[1].tianGan}${p[1].diZhi}。"
            5 -> "事业" to "官杀共${has("正官", "七杀")}见，位于${where("正官", "七杀")}；食伤共${has("食神", "伤官")}见。月柱${p[1].tianGan}${p[1].diZhi}为事业根基，" +
                "主星${p[1].zhuXin}主${MEANING[p[1].zhuXin]}。"
            else -> null
        }
        topic?.let { sb.append("<h3>${it.first}</h3><p>${it.second}</p>") }
        c.daYunYearMap.lastOrNull { it.daYunYear.toInt() <= year }?.let {
            sb.append("<h3>当前运程</h3><p>${year}年行${it.yunTianGan}${it.yunDiZhi}${if (it.isXiaoYun == 1) "小运" else "大运"}，" +
                "天干${it.yunPaiPanData.zhuXin}，主${MEANING[it.yunPaiPanData.zhuXin] ?: "平稳"}。</p>")
        }
        return sb.toString()
    }

    fun today(y: Int, m: Int, d: Int, h: Int): Map<String, Any> {
        val lunar = Solar.fromYmdHms(y, m, d, h, 0, 0).lunar
        val ec = lunar.eightChar
        return linkedMapOf("tianGanYear" to ec.yearGan, "tianGanMonth" to ec.monthGan, "tianGanDay" to ec.dayGan, "tianGanHour" to ec.timeGan,
            "diZhiYear" to ec.yearZhi, "diZhiMonth" to ec.monthZhi, "diZhiDay" to ec.dayZhi, "diZhiHour" to ec.timeZhi,
            "nongLiYear" to lunar.yearInGanZhi + "年", "nongLiMonth" to lunar.monthInChinese + "月", "nongLiDay" to lunar.dayInChinese,
            "year" to y, "month" to m, "day" to d)
    }

    /** The natal pillars the app sends with the 流年/流月/流日/流时 requests: hour, day, month, year first, then the luck columns. */
    private fun natal(r: Req): Natal? {
        val g = r.s("siZhuTianGanArr").split("-").filter { it.isNotBlank() }
        val z = r.s("diZhiArr").split("-").filter { it.isNotBlank() }
        if (g.size < 4 || z.size < 4 || g.take(4).any { it.length != 1 || it[0] !in GAN } || z.take(4).any { it.length != 1 || it[0] !in ZHI }) return null
        return Natal(g[3][0], z[3][0], z[2][0], g[1][0], z[1][0], g[0][0], z[0][0])
    }

    private fun flow(year: Any, month: Any = "", day: Any = "", hour: String = "", p: Pillar) =
        linkedMapOf<String, Any>("year" to year.toString(), "month" to month.toString(), "day" to day.toString(), "hour" to hour, "baZiShenShaVo" to p)

    fun liuNian(r: Req): List<Map<String, Any>> {
        val n = natal(r); val start = r.i("year"); val next = r.i("nextDaYunYear"); val caseYear = r.i("caseYear")
        val count = if (next > start) minOf(next - start, 20) else 10
        return (0 until count).map { k ->
            val y = start + k
            val m = flow(y, p = pillar("流年", gz(y - 4), n))
            m["xiaoYunTG"] = ""; m["xiaoYunDZ"] = ""
            if (caseYear > 0 && n != null) {
                val forward = (gi(n.yg) % 2 == 0) == (r.sex() == 0)
                val x = pillar("小运", gz(jiaZi(n.hg, n.hz) + (y - caseYear + 1) * (if (forward) 1 else -1)), n)
                m["xiaoYunTG"] = x.tianGan; m["xiaoYunDZ"] = x.diZhi; m["xiaoYunBaZiShenShaVo"] = x
            }
            m
        }
    }

    /** The twelve 节 months from 立春, and next year's 立春 last. */
    fun liuYue(r: Req): List<Map<String, Any>> {
        val n = natal(r); val y = r.i("year")
        val table = Lunar.fromYmd(y, 6, 1).jieQiTable
        val names = listOf("立春", "惊蛰", "清明", "立夏", "芒种", "小暑", "立秋", "白露", "寒露", "立冬", "大雪", "XIAO_HAN", "LI_CHUN")
        return names.mapIndexed { k, key ->
            val s = table[key]!!
            val yg = Math.floorMod((if (k == 12) y + 1 else y) - 4, 10)
            val gz = "" + GAN[(yg % 5 * 2 + 2 + k % 12) % 10] + ZHI[(2 + k % 12) % 12]
            flow(s.year, s.month, s.day, p = pillar("流月", gz, n)).apply {
                put("lunarCalendarTime", mapOf("XIAO_HAN" to "小寒", "LI_CHUN" to "立春")[key] ?: key)
            }
        }
    }

    fun liuRi(r: Req): List<Map<String, Any>> {
        val n = natal(r)
        var s = Solar.fromYmd(r.i("year"), r.i("month"), r.i("day"))
        val end = if (r.i("nextTimeYear") > 0) Solar.fromYmd(r.i("nextTimeYear"), r.i("nextTimeMonth"), r.i("nextTimehDay")) else s.next(30)
        val list = ArrayList<Map<String, Any>>()
        while (s.isBefore(end) && list.size < 40) {
            val l = s.lunar
            list.add(flow(s.year, s.month, s.day, p = pillar("流日", l.dayInGanZhi, n)).apply { put("nongLiDay", l.dayInChinese) })
            s = s.next(1)
        }
        return list
    }

    fun liuShi(r: Req): List<Map<String, Any>> {
        val n = natal(r)
        return (0..11).map { k ->
            val l = Solar.fromYmdHms(r.i("year"), r.i("month"), r.i("day"), if (k == 0) 0 else 2 * k - 1, 0, 0).lunar
            flow(r.i("year"), r.i("month"), r.i("day"), ZHI[k].toString(), pillar("流时", l.timeInGanZhi, n))
        }
    }

    fun calendarDay(y: Int, m: Int, d: Int): Map<String, Any> {
        val now = LocalDateTime.now()
        val solar = Solar.fromYmdHms(y, m, d, now.hour, now.minute, 0)
        val lunar = solar.lunar; val ec = lunar.eightChar
        val date = LocalDate.of(y, m, d)
        val chuXi = Lunar.fromYmd(lunar.year + 1, 1, 1).solar.next(-1)
        return linkedMapOf("weekDesc" to "星期" + solar.weekInChinese,
            "lunarCalendarDay" to "${lunar.yearInGanZhi}年${lunar.monthInChinese}月${lunar.dayInChinese}",
            "suitable" to lunar.dayYi.joinToString(" "), "avoid" to lunar.dayJi.joinToString(" "),
            "yearPassedDay" to "${date.dayOfYear}(天)", "yearRemainDay" to "${date.lengthOfYear() - date.dayOfYear}(天)",
            "distanceChuXiDayCount" to (LocalDate.of(chuXi.year, chuXi.month, chuXi.day).toEpochDay() - date.toEpochDay()).toInt(),
            "siZhuList" to listOf("年柱" to ec.year, "月柱" to ec.month, "日柱" to ec.day, "时柱" to ec.time).map {
                mapOf("title" to it.first, "tianGan" to it.second.substring(0, 1), "diZhi" to it.second.substring(1))
            })
    }

    fun calendarHours(y: Int, m: Int, d: Int): List<Map<String, Any>> =
        Solar.fromYmd(y, m, d).lunar.times.take(12).mapIndexed { k, t ->
            linkedMapOf("hourTitle" to "${t.zhi}时 ${if (k == 0) "23:00" else t.minHm}-${t.maxHm}", "hourFive" to t.ganZhi,
                "hourChong" to t.chongDesc, "hourSha" to t.sha, "hourSuitable" to t.yi.joinToString(" "),
                "hourAvoid" to t.ji.joinToString(" "), "jiXiong" to t.tianShenLuck)
        }

    private val JU = mapOf("冬至" to "174", "惊蛰" to "174", "小寒" to "285", "大寒" to "396", "春分" to "396", "立春" to "852",
        "雨水" to "963", "清明" to "417", "立夏" to "417", "谷雨" to "528", "小满" to "528", "芒种" to "639", "夏至" to "936",
        "白露" to "936", "小暑" to "825", "大暑" to "714", "秋分" to "714", "立秋" to "258", "处暑" to "147", "霜降" to "582",
        "小雪" to "582", "寒露" to "693", "立冬" to "693", "大雪" to "471")
    private val YANG = setOf("冬至", "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种")
    private val RING = listOf(1, 8, 3, 4, 9, 2, 7, 6)
    private val STAR = arrayOf("", "天蓬", "天芮", "天冲", "天辅", "天禽", "天心", "天柱", "天任", "天英")
    private val DOOR = arrayOf("", "休门", "死门", "伤门", "杜门", "", "开门", "惊门", "生门", "景门")
    private val GOD = arrayOf("值符", "腾蛇", "太阴", "六合", "白虎", "玄武", "九地", "九天")

    /** A 时家转盘 奇门 chart for the request's solarTime, its 局 set by 拆补, or for 自选局 the chosen one, such as 阴遁七局. */
    fun qimen(r: Req): Map<String, Any?>? {
        val solar = parseSolar(r.s("solarTime")) ?: return null
        val lunar = solar.lunar; val ec = lunar.eightChar.apply { sect = 1 }
        val jq = lunar.getPrevJieQi(false)
        val term = jq.name
        val chosen = if (r.i("qiJuMethod", 1) == 2) r.s("") else ""
        val yang = if (chosen.isEmpty()) term in YANG else chosen.startsWith("阳")
        val d = jiaZi(ec.dayGan[0], ec.dayZhi[0]); val fu = (d - gi(ec.dayGan[0]) % 5 + 60) % 60
        val yuan = when (fu % 12 % 3) { 0 -> 0; 2 -> 1; else -> 2 }
        val ju = if (chosen.isEmpty()) JU[term]!![yuan] - '0' else "一二三四五六七八九".indexOf(chosen[2]) + 1
        val di = CharArray(10)
        for (k in 0 until 9) di[Math.floorMod(ju - 1 + (if (yang) k else -k), 9) + 1] = "戊己庚辛壬癸丁丙乙"[k]
        fun palace(c: Char) = (1..9).first { di[it] == c }
        val hg = ec.timeGan[0]; val hz = ec.timeZhi[0]
        val head = xunHead(hg, hz)
        val fuYi = "戊己庚辛壬癸"[(12 - head) % 12 / 2]
        val p0 = palace(fuYi); val o0 = if (p0 == 5) 2 else p0
        val pt = palace(if (hg == '甲') fuYi else hg).let { if (it == 5) 2 else it }
        val starShift = RING.indexOf(pt) - RING.indexOf(o0)
        val steps = (zi(hz) - head + 12) % 12
        val dp = (Math.floorMod(p0 - 1 + if (yang) steps else -steps, 9) + 1).let { if (it == 5) 2 else it }
        val doorShift = RING.indexOf(dp) - RING.indexOf(o0)
        val star = arrayOfNulls<String>(10); val tian = arrayOfNulls<String>(10); val door = arrayOfNulls<String>(10); val god = arrayOfNulls<String>(10)
        RING.forEachIndexed { i, from ->
            val to = RING[Math.floorMod(i + starShift, 8)]
            star[to] = STAR[from]; tian[to] = di[from] + (if (from == 2) di[5].toString() else "")
            door[RING[Math.floorMod(i + doorShift, 8)]] = DOOR[from]
        }
        val pti = RING.indexOf(pt)
        GOD.forEachIndexed { k, name -> god[RING[Math.floorMod(pti + if (yang) k else -k, 8)]] = name }
        val ma = ZHI[intArrayOf(2, 11, 8, 5)[zi(hz) % 4]]
        val maPalace = mapOf('寅' to 8, '申' to 2, '巳' to 4, '亥' to 6)[ma]
        val cells = listOf(4, 9, 2, 3, 5, 7, 8, 1, 6).map { p ->
            linkedMapOf("baShen" to god[p].orEmpty(), "jiuXing" to star[p].orEmpty(), "tianPan" to tian[p].orEmpty(),
                "baMeng" to door[p].orEmpty(), "diPan" to di[p].toString(), "isMaXing" to if (p == maPalace) 1 else 0)
        }
        val keys = listOf("Year", "Month", "Day", "Hour")
        val pillars = listOf(ec.year, ec.month, ec.day, ec.time)
        val baZi = linkedMapOf<String, String>()
        keys.forEachIndexed { i, k ->
            baZi["tianGan$k"] = pillars[i].substring(0, 1); baZi["diZhi$k"] = pillars[i].substring(1); baZi["xunKong$k"] = kong(pillars[i][0], pillars[i][1])
        }
        return linkedMapOf("caseName" to r.s("caseName"), "paiType" to if (chosen.isEmpty()) "拆补" else "自选局",
            "jieqi" to if (chosen.isEmpty()) "$term${"上中下"[yuan]}元" else term, "baZi" to baZi,
            "dunJiaData" to linkedMapOf("xunShou" to "甲${ZHI[head]}$fuYi", "juShu" to "${if (yang) "阳" else "阴"}遁${"一二三四五六七八九"[ju - 1]}局",
                "zhiFu" to STAR[o0], "zhiShi" to DOOR[o0], "maXing" to ma.toString(), "isYang" to if (yang) 1 else 0, "dunJiaVos" to cells))
    }
}
