package com.dalnotec.stub.server

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

/** Cases, case groups, notes, reports and feedback of each user, kept in memory for the life of one server. */
class Store {
    class Group(val id: Long, val userId: String, var groupName: String)

    class Case(val id: Long, val userId: String, var groupId: Long, var caseName: String, val sex: Int, val isDst: Int,
               val solarTime: String, val dateFormat: String, val splitZi: Boolean, val address: String, val info: Map<String, Any>) {
        var caseRemark = ""; var noteSummary = ""; var noteWangSuai = ""; var noteGeJu = ""; var noteXi = ""; var noteJi = ""
    }

    class Report(val id: Long, val userId: String, var name: String, val sex: Int, val solarTime: String, val dateFormat: String,
                 val type: Int, val html: String, val info: Map<String, Any>)

    class Feedback(val userId: String, val type: String, val text: String, val time: String, val imgs: List<Int>)

    private var seq = 0L
    private val groups = ArrayList<Group>()
    private val cases = ArrayList<Case>()
    private val reports = ArrayList<Report>()
    private val usedReports = HashMap<String, Int>()
    private val feedbacks = ArrayList<Feedback>()
    private val images = ArrayList<ByteArray>()

    private fun owned(r: Req, idParam: String) = r.s("userId").let { u -> cases.firstOrNull { u.isNotEmpty() && it.userId == u && it.id == r.l(idParam, -1) } }
    private fun page(r: Req, list: List<Any>): Array<Pair<String, Any?>> {
        val limit = r.i("limit", 15).coerceIn(1, 100); val page = r.i("pageSize", 1).coerceAtLeast(1)
        return arrayOf("data" to list.drop((page - 1) * limit).take(limit), "count" to list.size, "pageCount" to (list.size + limit - 1) / limit)
    }

    @Synchronized
    fun paiPan(r: Req): Any {
        val user = r.s("userId")
        val old = owned(r, "caseId")
        val given = BaZi.parseSolar(r.s("solarCalendar"))
        var solar = BaZi.parseSolar(old?.solarTime ?: r.s("solarTime")) ?: given ?: return fail(400, "请选择正确的出生时间")
        val civil = old?.dateFormat ?: BaZi.fmtCn(given ?: solar)
        // a time not yet turned into true solar time still carries the summer hour
        if (old == null && r.i("isDST") == 1 && given != null && BaZi.fmt(given) == BaZi.fmt(solar)) solar = solar.nextHour(-1)
        val sex = old?.sex ?: r.sex()
        val split = old?.splitZi ?: (r.i("isSplitZiShi", 1) == 1)
        val chart = BaZi.chart(Birth(solar, sex, split, r.i("isAnimalLiChun", 1) == 1, civil, r.i("isHaveXiaoYun") == 1))
        var case = old
        if (case == null && r.i("isSaveCase") == 1 && user.isNotEmpty()) {
            val group = r.l("groupId").takeIf { g -> groups.any { it.id == g && it.userId == user } } ?: 0L
            case = Case(++seq, user, group, r.s("caseName").ifEmpty { "未命名" }, sex, r.i("isDST"), chart.solarTime, civil, split,
                r.s("address"), BaZi.brief(solar, split))
            cases.add(case)
        }
        if (case != null) {
            chart.isSaveCase = 1
            chart.baZiUserCase = UserCase(case.id, case.caseName, case.caseRemark, case.noteSummary)
            chart.baZiOpinion.apply { noteWangSuai = case.noteWangSuai; noteGeJu = case.noteGeJu; noteXi = case.noteXi; noteJi = case.noteJi }
        } else chart.baZiUserCase.caseName = r.s("caseName")
        return ok("obj" to chart)
    }

    @Synchronized
    fun daYun(r: Req): Any {
        val c = owned(r, "caseId") ?: return fail(404, "案例不存在")
        val chart = BaZi.chart(Birth(BaZi.parseSolar(c.solarTime)!!, c.sex, c.splitZi, dateFormat = c.dateFormat))
        return ok("obj" to mapOf("naYinYear" to chart.bz("naYinYear"), "daYunYearMap" to chart.daYunYearMap))
    }

    @Synchronized
    fun groups(r: Req): Any = ok("object" to groups.filter { it.userId == r.s("userId") && it.userId.isNotEmpty() }.map { mapOf("id" to it.id, "groupName" to it.groupName) })

    @Synchronized
    fun addGroup(r: Req): Any {
        val user = r.s("userId"); val name = r.s("groupName")
        if (user.isEmpty() || name.isEmpty()) return fail(400, "请输入分组名称")
        if (groups.any { it.userId == user && it.groupName == name } || name == "默认分组") return fail(201, "分组已存在")
        groups.add(Group(++seq, user, name))
        return groups(r)
    }

    @Synchronized
    fun delGroup(r: Req): Any {
        val g = groups.firstOrNull { it.userId == r.s("userId") && it.id == r.l("groupId", -1) } ?: return fail(404, "分组不存在")
        groups.remove(g)
        cases.filter { it.userId == g.userId && it.groupId == g.id }.forEach { it.groupId = 0 }
        return groups(r)
    }

    @Synchronized
    fun cases(r: Req): Any {
        var list = cases.filter { it.userId == r.s("userId") && it.userId.isNotEmpty() }
        if (r.has("groupId")) list = list.filter { it.groupId == r.l("groupId") }
        r.s("caseName").takeIf { it.isNotEmpty() }?.let { q -> list = list.filter { q in it.caseName } }
        return ok(*page(r, list.sortedByDescending { it.id }.map { c ->
            linkedMapOf<String, Any>("id" to c.id, "groupId" to c.groupId, "caseName" to c.caseName, "caseRemark" to c.caseRemark, "sex" to c.sex,
                "isDst" to c.isDst, "solarTime" to c.solarTime, "dateFormat" to c.dateFormat, "solarTimeText" to c.dateFormat).apply { putAll(c.info) }
        }))
    }

    @Synchronized
    fun renameCase(r: Req): Any {
        val c = owned(r, "caseId") ?: return fail(404, "案例不存在")
        c.caseName = r.s("caseName").ifEmpty { return fail(400, "请输入案例名称") }
        return ok()
    }

    @Synchronized
    fun delCase(r: Req): Any = owned(r, "caseId")?.let { cases.remove(it); ok() } ?: fail(404, "案例不存在")

    @Synchronized
    fun moveCase(r: Req): Any {
        val c = owned(r, "userCaseId") ?: return fail(404, "案例不存在")
        val g = r.l("groupId")
        if (g != 0L && groups.none { it.id == g && it.userId == c.userId }) return fail(404, "分组不存在")
        c.groupId = g
        return ok()
    }

    /** Saves whichever of the remark and the 衰旺/格局/喜/忌 notes the request carries. */
    @Synchronized
    fun saveRemark(r: Req): Any {
        val c = owned(r, "caseId") ?: return fail(404, "案例不存在，请先保存案例")
        if (r.has("caseRemark")) c.caseRemark = r.s("caseRemark")
        if (r.has("noteShuaiwang")) c.noteWangSuai = r.s("noteShuaiwang")
        if (r.has("noteGeju")) c.noteGeJu = r.s("noteGeju")
        if (r.has("noteXi")) c.noteXi = r.s("noteXi")
        if (r.has("noteJi")) c.noteJi = r.s("noteJi")
        if (r.has("noteSummary")) c.noteSummary = r.s("noteSummary")
        return ok()
    }

    fun saveNote(r: Req): Any = saveRemark(r)

    /** Report generations left: a paid user has three, an unpaid one none. */
    @Synchronized
    fun remainReports(user: String) = if (StubServer.isVip(user)) (VIP_REPORTS - (usedReports[user] ?: 0)).coerceAtLeast(0) else 0

    @Synchronized
    fun saveReport(r: Req): Any {
        val user = r.s("userId")
        if (remainReports(user) <= 0) return fail(201, "解析次数不足，请开通会员或购买解析次数")
        val solar = BaZi.parseSolar(r.s("solarTime")) ?: BaZi.parseSolar(r.s("zaoZiTime")) ?: return fail(400, "未获取到排盘信息")
        val sex = r.sex(); val type = r.i("reportType").coerceIn(0, BaZi.REPORT_TYPES.size - 1)
        val civil = BaZi.parseSolar(r.s("zaoZiTime"))?.let { BaZi.fmtCn(it) } ?: BaZi.fmtCn(solar)
        val chart = BaZi.chart(Birth(solar, sex, dateFormat = civil))
        if (r.i("isRepeatGenerate") == 1) reports.removeAll { it.userId == user && it.sex == sex && it.type == type && it.solarTime == chart.solarTime }
        reports.add(Report(++seq, user, r.s("reportName").ifEmpty { "未命名" }, sex, chart.solarTime, civil, type,
            BaZi.reportHtml(chart, type, sex, LocalDate.now().year), BaZi.brief(solar)))
        usedReports[user] = (usedReports[user] ?: 0) + 1
        return ok("data" to mapOf("status" to 200))
    }

    /** The newest report for the date (true solar or civil time) and sex; an empty or unknown type matches any. */
    @Synchronized
    fun report(r: Req): Any {
        val user = r.s("userId"); val key = key(r.s("solarTime")); val type = r.s("reportType").toIntOrNull()
        val rep = reports.lastOrNull { it.userId == user && user.isNotEmpty() && it.id == r.l("reportId", -1) }
            ?: reports.lastOrNull { it.userId == user && user.isNotEmpty() && it.sex == r.sex() && (key == key(it.solarTime) || key == key(it.dateFormat)) &&
                (type == null || it.type == type) }
            ?: return ok("obj" to mapOf("reportStatus" to -2))
        val chart = BaZi.chart(Birth(BaZi.parseSolar(rep.solarTime)!!, rep.sex, dateFormat = rep.dateFormat))
        return ok("obj" to linkedMapOf("reportStatus" to 1, "id" to rep.id, "reportType" to rep.type, "dateFormat" to rep.dateFormat,
            "solarTimeText" to rep.dateFormat, "animal" to chart.animal, "animalDignitary" to BaZi.animalDignitary(chart.bz("diZhiYear")[0]),
            "baZi" to chart.baZi, "baZiOpinion" to chart.baZiOpinion, "baZiVos" to chart.baZiListOnSiZhu,
            "paiPanReport" to mapOf("report" to rep.html), "userPaiPanReport" to mapOf("paiPanReportName" to rep.name)))
    }

    private fun key(date: String) = BaZi.parseSolar(date)?.let { BaZi.fmt(it) } ?: date

    @Synchronized
    fun reports(r: Req): Any = ok(*page(r, reports.filter { it.userId == r.s("userId") && it.userId.isNotEmpty() }.sortedByDescending { it.id }.map { p ->
        linkedMapOf<String, Any>("id" to p.id, "paiPanReportName" to p.name, "reportStatus" to 1, "reportType" to p.type,
            "reportValue" to BaZi.REPORT_TYPES[p.type], "sex" to p.sex, "dateFormat" to p.dateFormat, "solarTimeText" to p.dateFormat).apply { putAll(p.info) }
    }))

    @Synchronized
    fun renameReport(r: Req): Any {
        val p = reports.firstOrNull { it.userId == r.s("userId") && it.id == r.l("reportId", -1) } ?: return fail(404, "解析不存在")
        p.name = r.s("paiPanReportName").ifEmpty { return fail(400, "请输入名称") }
        return ok()
    }

    @Synchronized
    fun delReport(r: Req): Any =
        reports.firstOrNull { it.userId == r.s("userId") && it.id == r.l("reportId", -1) }?.let { reports.remove(it); ok() } ?: fail(404, "解析不存在")

    /** 合盘 of two of the user's cases. */
    @Synchronized
    fun synastry(r: Req): Any {
        val pair = listOf("caseIdLeft", "caseIdRight").map { owned(r, it) ?: return fail(404, "案例不存在") }
        return ok("obj" to Tools.synastry(pair.map { c -> c.caseName to Birth(BaZi.parseSolar(c.solarTime)!!, c.sex, c.splitZi, dateFormat = c.dateFormat) }))
    }

    /** Images come as Base64 joined by ';' and are served back under feedback/img/<n>.png. */
    @Synchronized
    fun addFeedback(r: Req): Any {
        val text = r.s("contactData").ifEmpty { return fail(400, "请输入反馈内容") }
        val imgs = r.s("imgs").split(';').filter { it.isNotBlank() }.map {
            try { Base64.getDecoder().decode(it.trim().replace(' ', '+')) } catch (e: IllegalArgumentException) { return fail(400, "图片格式有误") }
        }
        val ids = imgs.map { images.add(it); images.size }
        feedbacks.add(Feedback(r.s("userId"), r.s("feedbackType"), text, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), ids))
        return ok()
    }

    @Synchronized
    fun feedbacks(r: Req): Any {
        val user = r.s("userId"); val size = r.i("pageSize", 15).coerceIn(1, 100); val page = r.i("page", 1).coerceAtLeast(1)
        return ok("data" to feedbacks.filter { user.isNotEmpty() && it.userId == user }.reversed().drop((page - 1) * size).take(size).map { f ->
            mapOf("createTime" to f.time, "feedbackType" to f.type, "contactData" to f.text, "replyMessage" to "", "replyTime" to "",
                "imgSrc" to f.imgs.joinToString(";") { "${r.base}feedback/img/$it.png" })
        })
    }

    @Synchronized
    fun image(n: Int): ByteArray? = images.getOrNull(n - 1)

    companion object {
        const val VIP_REPORTS = 3
    }
}
