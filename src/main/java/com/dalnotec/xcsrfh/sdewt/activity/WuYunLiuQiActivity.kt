/*
 * Loads rows for the held date, today at start, from api/wuYunLiuQi/getWuYunLiuQi and shows each
 * one as title:value; tapping a row opens WuYunLiuQiDetailActivity with that row's title and
 * content. date and items are the shared state: pickDate replaces date and reloads, and load
 * replaces items only on success. The date label is set before the request, so it shows the new
 * date even when loading fails.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.WuYunAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_wu_yun_liu_qi.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import java.util.Calendar

/** 五运六气 of a date (today first); a row opens its explanation. Changing the date passes the use-count gate and counts one use. */
class WuYunLiuQiActivity : BaseActivity() {

    /**
     * On code 200, obj holds the rows; content is sent only to the detail screen.
     */
    class WuYunResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<Item> = arrayListOf()) {
        class Item(var title: String = "", var value: String = "", var content: String = "")
    }

    /**
     * Set in init from the extra, falling back to funcWuYunLiuQi when the caller passes none or an
     * empty one.
     */
    private var funcName = ""
    private var date: Calendar = Calendar.getInstance()
    /**
     * Kept beside the adapter's strings so a tap can reach the row's content; the two share
     * indices.
     */
    private var items: List<WuYunResp.Item> = emptyList()
    private val mAdapter = WuYunAdapter()

    override fun getLayoutId(): Int = R.layout.activity_wu_yun_liu_qi

    override fun init() {
        funcName = intent.getStringExtra("key_func_name").orEmpty().ifEmpty { "funcWuYunLiuQi" }
        topBar.setTitle("五运六气")
        topBar.addLeftBackImageButton().singleClick { finish() }
        rvWuYun.layoutManager = LinearLayoutManager(mContext)
        rvWuYun.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = items[position]
            startActivity<WuYunLiuQiDetailActivity>("title" to item.title, "key_content" to item.content)
        }
        tvDate.singleClick {
            if (FuncSwitchUtils.canUseFunc(funcName)) pickDate() else onFuncLocked()
        }
        load()
    }

    private fun pickDate() {
        val picker = DatePicker(mActivity)
        // The wheel opens on the date currently held.
        picker.wheelLayout.setDefaultValue(DateEntity.target(date))
        picker.setOnDatePickedListener { year, month, day ->
            date = Calendar.getInstance().apply { set(year, month - 1, day) }
            load()
            // One use is counted per pick, before the reply arrives and whether or not loading
            // succeeds.
            FuncSwitchUtils.recordFuncUse(funcName)
        }
        picker.show()
    }

    private fun load() {
        // The label is zero-padded, and it changes before the request is made.
        tvDate.text = DateUtils.formatDate(date.timeInMillis, "yyyy年MM月dd日")
        showLoading("正在加载")
        RxHttp.postForm("api/wuYunLiuQi/getWuYunLiuQi")
            .add("appid", "YOUR_APP_ID")
            .add("year", date.get(Calendar.YEAR))
            .add("month", date.get(Calendar.MONTH) + 1)
            .add("day", date.get(Calendar.DAY_OF_MONTH))
            .asClass(WuYunResp::class.java)
            .to(RxLife.to(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    items = it.obj
                    // Rows are plain strings of the form title:value, so the adapter itself
                    // carries no content.
                    mAdapter.setList(items.map { item -> "${item.title}:${item.value}" })
                } else {
                    // On failure the old rows and items stay, so taps still open the previous
                    // date's explanations.
                    showErrorTip(topBar, it.msg.ifEmpty { "未获取到数据" })
                }
            }, {
                hideLoading()
                showErrorTip(topBar, "未获取到数据，请重试")
            })
    }

    companion object {
        fun start(context: Context, funcName: String) {
            context.startActivity<WuYunLiuQiActivity>("key_func_name" to funcName)
        }
    }
}
