package com.dalnotec.stub.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nlf.calendar.Lunar
import com.nlf.calendar.Solar
import java.io.File
import java.time.LocalDate

/** Books, the 调候 table, celebrities, the home notice, prices and web pages, read from the data files. */
object Library {
    class Chapter(var title: String = "", var text: String = "", var vernacular: String = "", var children: List<Chapter> = listOf())
    class Book(var id: Long = 0, var bookName: String = "", var author: String = "", var introduction: String = "",
               var isHaveVernacular: Int = 0, var chapters: List<Chapter> = listOf(), var generated: String = "")
    class Celebrity(var id: Long = 0, var name: String = "", var sex: Int = 0, var dynasty: String = "", var identity: String = "", var lunar: String = "")
    class Price(var id: Long = 0, var name: String = "", var price: String = "")
    class Goods(var productName: String = "", var productPrice: String = "", var productOriginalPrice: String = "", var remark: String = "", var isSelect: Int = 0)
    class Data(var tiaoHou: Map<String, List<String>> = mapOf(), var celebrities: List<Celebrity> = listOf(), var streamer: String = "",
               var prices: Map<String, Price> = mapOf(), var vipGoods: List<Goods> = listOf(), var geJu: Map<String, String> = mapOf(),
               var relations: Map<String, String> = mapOf())
    class Pages(var trigram64: List<String> = listOf(), var pages: Map<String, List<String>> = mapOf())

    private const val MONTHS = "正月二月三月四月五月六月七月八月九月十月冬月腊月"

    /** Data files come from -Dstub.server.data, then stubs/server/data, then the class path. */
    private fun read(name: String): String {
        val dirs = listOfNotNull(System.getProperty("stub.server.data"), System.getenv("STUB_SERVER_DATA"), "stubs/server/data", "../stubs/server/data")
        dirs.map { File(it, name) }.firstOrNull { it.isFile }?.let { return it.readText() }
        return Library::class.java.getResourceAsStream("/$name")?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: error("data file $name not found")
    }

    private val data by lazy { Gson().fromJson(read("stub-server-library.json"), Data::class.java) }
    private val pages by lazy { Gson().fromJson(read("stub-server-pages.json"), Pages::class.java) }
    private val books: List<Book> by lazy {
        Gson().fromJson<List<Book>>(read("stub-server-books.json"), object : TypeToken<List<Book>>() {}.type).onEach { b ->
            if (b.generated == "tiaoHou") b.chapters = BaZi.GAN.map { dm ->
                Chapter("论$dm${BaZi.ganWx(dm)}", children = (0..11).map { k ->
                    val (name, text, plain) = qiongTongEntry(dm, BaZi.ZHI[(k + 2) % 12])!!
                    Chapter(name.take(2), text, plain)
                })
            }
        }
    }

    /** The 调候 gods of a day stem born in a month branch, first the chief one. */
    fun tiaoHou(dm: Char, mz: Char): String = data.tiaoHou[dm.toString()]?.getOrNull((BaZi.zi(mz) + 10) % 12).orEmpty()

    private fun qiongTongEntry(dm: Char, mz: Char): Triple<String, String, String>? {
        val gods = tiaoHou(dm, mz).map { "$it${BaZi.ganWx(it)}" }
        if (gods.isEmpty()) return null
        val k = (BaZi.zi(mz) + 10) % 12
        val month = MONTHS.substring(k * 2, k * 2 + 2)
        val wx = BaZi.ganWx(dm); val season = BaZi.zhiWx(mz); val state = BaZi.season(dm, mz)
        val rest = gods.drop(1).joinToString("、")
        val text = "$month$dm$wx，${season}气司令，${wx}处${state}地。先取${gods[0]}${if (rest.isEmpty()) "" else "，次取$rest"}。${gods[0]}透干，其格最清；藏支者次之。"
        val plain = "农历$month（${mz}月）出生的$dm${wx}日主，此时${season}当令，${wx}处于“$state”的状态。调候首先要用${gods[0]}" +
            "${if (rest.isEmpty()) "" else "，其次参用$rest"}。若${gods[0]}透出天干，格局清纯；只藏在地支里，作用就弱一些。"
        return Triple("$month$dm$wx", text, plain)
    }

    fun qiongTong(dayGan: String, monthZhi: String): List<Map<String, String>> {
        val dm = dayGan.firstOrNull()?.takeIf { it in BaZi.GAN } ?: return listOf()
        val mz = monthZhi.firstOrNull()?.takeIf { it in BaZi.ZHI } ?: return listOf()
        val list = ArrayList<Map<String, String>>()
        books.flatMap { it.chapters }.flatMap { it.children }.firstOrNull { it.title == "$dm${BaZi.ganWx(dm)}" }?.let {
            list.add(mapOf("name" to "论$dm${BaZi.ganWx(dm)}", "sentence" to it.text, "translate" to it.vernacular))
        }
        qiongTongEntry(dm, mz)?.let { list.add(mapOf("name" to it.first, "sentence" to it.second, "translate" to it.third)) }
        return list
    }

    fun books(r: Req): Any {
        val limit = r.i("limit", 10).coerceIn(1, 100); val page = r.i("page", 1).coerceAtLeast(1)
        return ok("data" to books.drop((page - 1) * limit).take(limit).map {
            mapOf("id" to it.id, "bookName" to it.bookName, "author" to it.author, "introduction" to it.introduction, "isHaveVernacular" to it.isHaveVernacular)
        })
    }

    fun catalogue(r: Req): Any {
        val book = books.firstOrNull { it.id == r.l("bookId") } ?: return fail(404, "书籍不存在")
        return ok("obj" to book.chapters.map { mapOf("title" to it.title, "childTileList" to it.children.map { c -> c.title }) })
    }

    /** The text of a chapter (or of its sub chapter subTitle) with its vernacular. */
    fun content(r: Req): Any {
        val chapter = books.firstOrNull { it.id == r.l("bookId") }?.chapters?.firstOrNull { it.title == r.s("title") }
            ?: return fail(404, "章节不存在")
        val part = if (chapter.children.isEmpty()) chapter else chapter.children.firstOrNull { it.title == r.s("subTitle") } ?: chapter.children[0]
        return ok("obj" to mapOf("title" to chapter.title, "subTitle" to if (part === chapter) "" else part.title,
            "content" to part.text, "vernacular" to part.vernacular))
    }

    private fun birth(c: Celebrity): Solar {
        val v = Regex("(-?\\d+)-(\\d+)-(\\d+) (\\d+):(\\d+)").find(c.lunar)!!.groupValues.drop(1).map { it.toInt() }
        return Lunar.fromYmdHms(v[0], v[1], v[2], v[3], v[4], 0).solar
    }

    fun celebrities(r: Req): Any {
        val type = r.s("type")
        val list = data.celebrities.filter { type.isEmpty() || it.dynasty == type || it.identity == type }
        val limit = r.i("limit", 15).coerceIn(1, 100); val page = r.i("page", 1).coerceAtLeast(1)
        return ok("data" to list.drop((page - 1) * limit).take(limit).map { c ->
            linkedMapOf<String, Any>("id" to c.id, "name" to c.name, "sex" to c.sex, "dynasty" to c.dynasty, "identity" to c.identity)
                .apply { putAll(BaZi.brief(birth(c))) }
        }, "pageCount" to (list.size + limit - 1) / limit)
    }

    fun celebrityChart(id: String): Chart? {
        val c = data.celebrities.firstOrNull { it.id.toString() == id } ?: return null
        return BaZi.chart(Birth(birth(c), c.sex, xiaoYun = false)).apply { baZiUserCase.caseName = c.name }
    }

    fun streamer(): String {
        val now = LocalDate.now()
        val lunar = Solar.fromYmd(now.year, now.monthValue, now.dayOfMonth).lunar
        return data.streamer.replace("{lunar}", "${lunar.monthInChinese}月${lunar.dayInChinese}")
            .replace("{gz}", lunar.dayInGanZhi).replace("{yi}", lunar.dayYi.take(3).joinToString("、"))
    }

    fun price(serverType: String): Price? = data.prices[serverType]

    fun vipGoods(r: Req): Any = ok("data" to data.vipGoods)

    fun geJuText(geJu: String) = data.geJu[geJu].orEmpty()

    fun relation(name: String) = data.relations[name].orEmpty()

    /** A web page by name: 二十八星宿 and 六十四卦 are built, the agreements read from the data file. */
    fun page(name: String): String? {
        val (title, body) = when (name) {
            "star28" -> "二十八星宿" to star28()
            "trigram64" -> "六十四卦" to trigram64()
            else -> pages.pages[name]?.let { it[0] to it[1] } ?: return null
        }
        val goods = if (name != "vipPrivilege") "" else "<h3>会员套餐</h3>" +
            data.vipGoods.joinToString("") { "<p>${it.productName}：¥${it.productPrice}（原价¥${it.productOriginalPrice}）${it.remark}</p>" }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<title>$title</title></head><body><h2>$title</h2>$body$goods</body></html>"
    }

    /** The 28 mansions in order, each with its 七政, animal, luck and song, and the next day it rules from today on. */
    private fun star28(): String {
        val today = LocalDate.now()
        val days = (0L until 28L).map { k -> today.plusDays(k).let { Solar.fromYmd(it.year, it.monthValue, it.dayOfMonth).lunar } }
        val byXiu = days.associateBy { it.xiu }
        return "<p>今日值宿：${days[0].xiu}${days[0].zheng}${days[0].animal}（${days[0].xiuLuck}）</p>" +
            "角亢氐房心尾箕斗牛女虚危室壁奎娄胃昴毕觜参井鬼柳星张翼轸".chunked(7).joinToString("") { group ->
                val first = byXiu.getValue(group.take(1))
                "<h3>${first.gong}方${first.shou}</h3>" + group.map { byXiu.getValue(it.toString()) }.joinToString("") { l ->
                    "<p><b>${l.xiu}${l.zheng}${l.animal}</b>（${l.xiuLuck}，下次值日${l.solar.month}月${l.solar.day}日）<br>${l.xiuSong}</p>"
                }
            }
    }

    private fun trigram64(): String {
        val nature = "乾天兑泽离火震雷巽风坎水艮山坤地".chunked(2).associate { it[0] to it[1] }
        return pages.trigram64.mapIndexed { i, e ->
            val name = e.dropLast(2); val up = e[e.length - 2]; val low = e.last()
            val full = if (up == low) "${name}为${nature[up]}" else "${nature[up]}${nature[low]}$name"
            "<p><span style=\"font-size:28px\">${(0x4DC0 + i).toChar()}</span> 第${i + 1}卦 $full（上${up}下$low）</p>"
        }.joinToString("")
    }
}
