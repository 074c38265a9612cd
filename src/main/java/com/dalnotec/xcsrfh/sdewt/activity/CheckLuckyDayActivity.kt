/*
 * Builds a four-column grid of 宜 items grouped by category, plus a span tab and a start date. Any
 * change of item, span or date reruns query. query needs an item chosen and the feature gate
 * passed before request sends the start date and day count. Replies come back through onResult,
 * which hides the loader, shows errors or an empty tip, and counts a use. Subclasses change the
 * title, spans, result adapter and request while keeping this flow.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.CheckLuckyDayAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.LuckyDayDetailAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayChildModel
import com.dalnotec.xcsrfh.sdewt.entity.CheckLuckyDayTypeModel
import com.dalnotec.xcsrfh.sdewt.entity.LuckyDayListModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_check_lucky_day.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import java.util.Calendar

/**
 * 择吉日: pick a 宜 item (e.g. 嫁娶), a first day and a span; lists the days in it that suit the item.
 * Each query passes the use-count gate of the feature the page was opened for.
 */
open class CheckLuckyDayActivity : BaseActivity() {

    /**
     * obj defaults to an empty list, so the size passed to onResult is 0 when the reply has no
     * obj.
     */
    class LuckyDayResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<LuckyDayListModel> = arrayListOf())

    /**
     * The feature name from the launcher; both the use gate and the use count key on it.
     */
    private var funcName = ""
    /**
     * Empty until an item is tapped; query does nothing while it is empty.
     */
    protected var matter = ""
    private var startDate: Calendar = Calendar.getInstance()
    private var days = 0

    open val pageTitle = "择吉日"
    /**
     * spanNames and spanDays are read by position, so overrides must keep the same length and
     * order.
     */
    open val spanNames = arrayOf("一个月", "三个月", "半年")
    open val spanDays = intArrayOf(30, 90, 180)
    private val dayAdapter = LuckyDayDetailAdapter()

    override fun getLayoutId(): Int = R.layout.activity_check_lucky_day

    override fun init() {
        funcName = intent.getStringExtra("key_func_name").orEmpty()
        topBar.setTitle(pageTitle)
        topBar.addLeftBackImageButton().singleClick { finish() }
        val typeAdapter = CheckLuckyDayAdapter()
        rvType.layoutManager = GridLayoutManager(mContext, 4)
        rvType.adapter = typeAdapter
        // tabNames, tabIcons and yiJiByCategory are read at the same index, one category at each
        // index.
        typeAdapter.setList(AlmanacUtil.tabNames.mapIndexed { i, name ->
            CheckLuckyDayTypeModel(name, AlmanacUtil.tabIcons[i],
                AlmanacUtil.yiJiByCategory[i].map { CheckLuckyDayChildModel(it) }.toMutableList<BaseNode>())
        })
        typeAdapter.setOnItemClickListener { _, _, position ->
            val item = typeAdapter.getItem(position)
            // Category headers are skipped; only a tapped item sets the matter and runs a query.
            if (item is CheckLuckyDayChildModel) {
                matter = item.title
                query()
            }
        }
        // Set to the first span here, so a query made before any tab tap covers spanDays[0].
        days = spanDays[0]
        tabSpan.setTabData(spanNames)
        tabSpan.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                days = spanDays[position]
                query()
            }

            override fun onTabReselect(position: Int) {}
        })
        tvStartDate.text = "起始：" + DateUtils.formatDate(startDate.timeInMillis, "yyyy-MM-dd")
        tvStartDate.singleClick { pickStartDate() }
        rvResult.layoutManager = LinearLayoutManager(mContext)
        initResult()
    }

    open fun initResult() {
        rvResult.adapter = dayAdapter
    }

    private fun pickStartDate() {
        val picker = DatePicker(mActivity)
        picker.wheelLayout.setDefaultValue(DateEntity.target(startDate))
        picker.setOnDatePickedListener { year, month, day ->
            startDate = Calendar.getInstance().apply { set(year, month - 1, day) }
            tvStartDate.text = "起始：" + DateUtils.formatDate(startDate.timeInMillis, "yyyy-MM-dd")
            query()
        }
        picker.show()
    }

    private fun query() {
        if (matter.isEmpty()) return
        // When the gate refuses, onFuncLocked runs and neither a loader nor a request is started.
        if (!FuncSwitchUtils.canUseFunc(funcName)) {
            onFuncLocked()
            return
        }
        tvMatter.text = "宜$matter"
        showLoading("正在查询")
        request(DateUtils.formatDate(startDate.timeInMillis, "yyyy-MM-dd"), days)
    }

    /** A found list counts one use; an empty one shows why nothing is listed. */
    protected fun onResult(code: Int, msg: String, count: Int) {
        // Any code 200 records one use, even when the list is empty; error replies and network
        // failures (code -1) record none.
        hideLoading()
        if (code != 200) {
            showErrorTip(topBar, msg.ifEmpty { "查询失败，请重试" })
        } else {
            FuncSwitchUtils.recordFuncUse(funcName)
            if (count == 0) showTip(topBar, "所选时间内没有宜${matter}的日子")
        }
    }

    open fun request(start: String, days: Int) {
        RxHttp.postForm("api/luckyDay/getLuckyDayList")
            .add("appid", "YOUR_APP_ID")
            .add("yi", matter)
            .add("startDate", start)
            .add("days", days)
            .asClass(LuckyDayResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                // A failing code clears the list instead of keeping the last result.
                dayAdapter.setList(if (it.code == 200) it.obj else null)
                onResult(it.code, it.msg, it.obj.size)
            }, {
                dayAdapter.setList(null)
                // A network failure reports -1 and an empty message, so onResult shows the generic
                // failure tip.
                onResult(-1, "", 0)
            })
    }

    companion object {
        fun start(context: Context, funcName: String) {
            context.startActivity<CheckLuckyDayActivity>("key_func_name" to funcName)
        }
    }
}
