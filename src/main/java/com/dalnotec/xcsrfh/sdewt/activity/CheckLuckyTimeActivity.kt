/*
 * Reuses the lucky day page with shorter spans and a 时辰 list, swapping only the result adapter and
 * the request. The gate, date picking and reply handling come from the parent.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.PerpetualCalendarHourAdapter
import com.dalnotec.xcsrfh.sdewt.entity.PerpetualCalendarHourResp
import kotlinx.android.synthetic.main.activity_check_lucky_day.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/** 择吉时: the same choice as 择吉日, listing the 时辰 in the span that suit the item. */
class CheckLuckyTimeActivity : CheckLuckyDayActivity() {

    override val pageTitle = "择吉时"
    override val spanNames = arrayOf("当天", "三天", "七天")
    /**
     * Day counts for the three spans, matched by position to spanNames: 当天 sends 1, 三天 3 and 七天 7.
     */
    override val spanDays = intArrayOf(1, 3, 7)
    private val hourAdapter = PerpetualCalendarHourAdapter()

    override fun initResult() {
        rvResult.adapter = hourAdapter
    }

    /**
     * Sends the same fields as the lucky day query to the lucky time endpoint; replies go through
     * the shared onResult.
     */
    override fun request(start: String, days: Int) {
        RxHttp.postForm("api/luckyTime/getLuckyTimeList")
            .add("appid", "YOUR_APP_ID")
            .add("yi", matter)
            .add("startDate", start)
            .add("days", days)
            .asClass(PerpetualCalendarHourResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hourAdapter.setList(if (it.code == 200) it.obj else null)
                onResult(it.code, it.msg, it.obj.size)
            }, {
                hourAdapter.setList(null)
                onResult(-1, "", 0)
            })
    }

    companion object {
        /**
         * funcName chooses which feature's gate and use count this page relies on.
         */
        fun start(context: Context, funcName: String) {
            context.startActivity<CheckLuckyTimeActivity>("key_func_name" to funcName)
        }
    }
}
