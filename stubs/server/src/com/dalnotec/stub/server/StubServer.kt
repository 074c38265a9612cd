// Stand-in for the app's server, written for this project: a small loopback HTTP server that
// answers the app's "api/..." and "featureUse/..." paths, computing charts with com.nlf.calendar,
// keeping cases, groups, notes, reports and feedback in memory and serving books, prices and pages from data/.
package com.dalnotec.stub.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** One request's parameters, from the query, a form body or a JSON body alike; [base] is the URL the app reached this server by. */
class Req(val path: String, val p: Map<String, String>, val base: String = "") {
    fun s(name: String) = p[name]?.trim().orEmpty()
    fun i(name: String, def: Int = 0) = s(name).toDoubleOrNull()?.toInt() ?: def
    fun l(name: String, def: Long = 0) = s(name).toDoubleOrNull()?.toLong() ?: def
    fun has(name: String) = p.containsKey(name)
    /** 0 male, 1 female; the app sends 0/1 or 男/女. */
    fun sex(name: String = "sex") = s(name).let { if (it == "1" || it.contains("女")) 1 else 0 }
}

fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>("code" to 200, "msg" to "success").apply { putAll(pairs) }
fun fail(code: Int, msg: String): Map<String, Any?> = linkedMapOf("code" to code, "msg" to msg)

/** A body sent as is (a page, an image) rather than as JSON. */
class Raw(val type: String, val bytes: ByteArray)

class StubServer private constructor(private val http: HttpServer) {
    val port: Int get() = http.address.port
    val store = Store()

    private val routes: Map<String, (Req) -> Any> = mapOf(
        "api/userIsVip" to ::userIsVip,
        "api/appIsRenew" to ::appIsRenew,
        "api/switch/getSwitchValueByParam" to { _ -> ok("data" to switches()) },
        "api/getAppStreamer" to { _ -> ok("object" to mapOf("content" to Library.streamer())) },
        "api/bsServerConfigApi/getAppServerConfig" to { r -> Library.price(r.s("serverType"))?.let { ok("data" to it) } ?: fail(404, "未找到该服务的价格") },
        "api/baZi/getBaZiPaiPan" to store::paiPan,
        "api/baZi/getBaZiCelebrityPaiPan" to { r -> Library.celebrityChart(r.s("baZiCelebrityId"))?.let { ok("obj" to it) } ?: fail(404, "未找到该名人") },
        "api/baZi/getBaZiCelebrity" to Library::celebrities,
        "api/baZi/getBaZiOnToday" to { r -> ok("obj" to BaZi.today(r.i("year"), r.i("month"), r.i("day"), r.i("hour"))) },
        "api/baZi/getSolarTime" to { r -> BaZi.solarTime(r.s("dateStr"), r.s("longitudeStr"), r.i("isDST"), r.s("zone"))?.let { ok("data" to it) } ?: fail(400, "日期或经度有误") },
        "api/baZi/getPaiPanDaYun" to store::daYun,
        "api/baZi/getDaYunLiuNianOnNew" to { r -> ok("obj" to BaZi.liuNian(r)) },
        "api/baZi/getDaYunLiuMonthOnNew" to { r -> ok("obj" to BaZi.liuYue(r)) },
        "api/baZi/getDaYunLiuDayOnNew" to { r -> ok("obj" to BaZi.liuRi(r)) },
        "api/baZi/getDaYunLiuHourOnNew" to { r -> ok("obj" to BaZi.liuShi(r)) },
        "api/baZi/getPerpetualCalendarByToday" to { r -> ok("obj" to BaZi.calendarDay(r.i("year"), r.i("month"), r.i("day"))) },
        "api/baZi/getPerpetualCalendarHourList" to { r -> ok("obj" to BaZi.calendarHours(r.i("year"), r.i("month"), r.i("day"))) },
        "api/baZi/getAncientBooksData" to { r -> ok("obj" to Library.qiongTong(r.s("tianGanDay"), r.s("diZhiMonth"))) },
        "api/baZi/getAncientBooksPage" to Library::books,
        "api/baZi/getBoosCatalogue" to Library::catalogue,
        "api/baZi/getBooksContent" to Library::content,
        "api/baZi/getUserCaseGroupAll" to store::groups,
        "api/baZi/saveUserCaseGroup" to store::addGroup,
        "api/baZi/delUserCaseGroup" to store::delGroup,
        "api/baZi/getUserCaseBaZiList" to store::cases,
        "api/baZi/updateUserCaseName" to store::renameCase,
        "api/baZi/DelUserCase" to store::delCase,
        "api/baZi/updateCaseOnGroupId" to store::moveCase,
        "api/baZi/saveCaseRemark" to store::saveRemark,
        "api/baZi/saveCaseNote" to store::saveNote,
        "featureUse/getUserCountOnPaiPanReport" to { r -> ok("object" to mapOf("remainCount" to store.remainReports(r.s("userId")))) },
        "api/baZi/savePaiPanReportOnDataType" to store::saveReport,
        "api/baZi/getPaiPanReportOnDataType" to store::report,
        "api/baZi/getUserPaiPanReportList" to store::reports,
        "api/baZi/updateUserPaiPanReportName" to store::renameReport,
        "api/baZi/DelUserPaiPanReport" to store::delReport,
        "api/vip/getVipGoods" to Library::vipGoods,
        "api/web/page" to { r -> Library.page(r.s("name"))?.let { Raw("text/html; charset=utf-8", it.toByteArray()) } ?: fail(404, "页面不存在") },
        "api/feedback/addFeedback" to store::addFeedback,
        "api/feedback/getFeedbackList" to store::feedbacks,
        "api/luckyDay/getLuckyDayList" to Tools::luckyDays,
        "api/luckyTime/getLuckyTimeList" to Tools::luckyHours,
        "api/wuYunLiuQi/getWuYunLiuQi" to Tools::wuYunLiuQi,
        "api/siZhu/searchSiZhuDate" to Tools::siZhuDates,
        "api/baZi/getGeJuDetail" to Tools::geJu,
        "api/synastry/getSynastryChart" to store::synastry,
        // 奇门: the app's blank endpoint reaches the base path itself; 自选局 (qiJuMethod 2) needs the 局 that the request
        // carries as its last blank-named value.
        "" to { r -> if (r.i("qiJuMethod", 1) == 2 && r.s("").isEmpty()) fail(400, "自选局未选局数") else BaZi.qimen(r)?.let { ok("obj" to it) } ?: fail(400, "时间有误") },
    )

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.path.trim('/')
            val key = routes.keys.firstOrNull { path == it || path.endsWith("/$it") }
            val req = Req(path, params(ex), "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"}/" + path.removeSuffix(key ?: path))
            val img = Regex("feedback/img/(\\d+)\\.png$").find(path)?.let { store.image(it.groupValues[1].toIntOrNull() ?: 0) }
            when {
                key != null -> 200 to routes.getValue(key)(req)
                img != null -> 200 to Raw(if (img.size > 1 && img[0] == 0xFF.toByte()) "image/jpeg" else "image/png", img)
                else -> 404 to fail(404, "未知接口：$path")
            }
        } catch (e: Exception) {
            500 to fail(500, e.toString())
        }
        val (type, bytes) = if (body is Raw) body.type to body.bytes else "application/json; charset=utf-8" to gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        fun form(text: String?) = text?.split('&')?.forEach { pair ->
            val k = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
            map[k] = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (body.startsWith("{")) {
            val json = JsonParser.parseString(body) as JsonObject
            for ((k, v) in json.entrySet()) if (!v.isJsonNull) map[k] = if (v.isJsonPrimitive) v.asString else v.toString()
        } else if (body.isNotEmpty()) form(body)
        return map
    }

    private fun userIsVip(r: Req): Any {
        val id = r.s("userId")
        val days = vips[id]
        return ok("obj" to mapOf("userId" to id, "username" to id, "nickName" to if (days != null) "会员$id" else "游客",
            "loginType" to "1", "vipDays" to (days ?: ""), "isVip" to if (days != null && id.isNotEmpty()) 1 else 0))
    }

    private fun appIsRenew(r: Req): Any {
        val v = newer
        return if (v != null && r.i("versionCode") < v.versionCode) ok("obj" to v) else fail(201, "当前已是最新版本")
    }

    private fun switches() = linkedMapOf(
        "is_show_func" to true, "if_need_vip" to false, "is_have_he_pan" to true, "is_have_pai_pan_report" to true,
        "is_have_pai_pan_report_detail" to true, "is_have_pai_pan_vip" to true, "is_show_gu_zhong" to true,
        "is_show_lucky_day" to true, "is_show_he_pan_paraphrase" to true, "is_show_ba_zi_library_child" to true,
        "is_show_ancient_book" to true, "is_show_pai_pan_pdf" to true, "is_show_hour_detail" to true,
        "is_show_person_calender" to true, "is_show_install" to true, "is_show_update_version" to true,
        "payMethod" to 1, "wxPayMethod" to 1, "payReferer" to "")

    fun stop() = http.stop(0)

    class NewVersion(val versionCode: Int, val versionName: String, val apkUrl: String, val renewContent: String, val isRenew: Int)

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()
        private val vips = ConcurrentHashMap<String, String>()
        @Volatile private var newer: NewVersion? = null

        /** Starts on loopback; port 0 takes a free port. */
        @JvmStatic
        fun start(port: Int): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = StubServer(http)
            http.createContext("/") { server.handle(it) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            http.start()
            return server
        }

        /** Test-only: marks a user paid (vipDays "0" = permanent), or unpaid again with paid = false. */
        @JvmStatic
        @JvmOverloads
        fun markVip(userId: String, paid: Boolean = true, vipDays: String = "365") {
            if (paid) vips[userId] = vipDays else vips.remove(userId)
        }

        @JvmStatic
        fun isVip(userId: String) = userId.isNotEmpty() && vips.containsKey(userId)

        /** Test-only: says a newer version exists (null clears it). */
        @JvmStatic
        @JvmOverloads
        fun setNewerVersion(versionCode: Int?, versionName: String = "", apkUrl: String = "", content: String = "", force: Boolean = false) {
            newer = versionCode?.let { NewVersion(it, versionName, apkUrl, content, if (force) 1 else 0) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = (System.getProperty("stub.server.port") ?: System.getenv("STUB_SERVER_PORT") ?: args.firstOrNull())?.toIntOrNull() ?: 8080
            val server = start(port)
            println("Stand-in server listening on http://127.0.0.1:${server.port}/")
            val done = CountDownLatch(1)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop(); done.countDown() })
            done.await()
        }
    }
}
