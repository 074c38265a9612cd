/*
 * Shows a qimen chart for one named case at a given solar time. init reads the launch extras, sets
 * up the top bar and a three-column grid, and then requests the chart from the server. Every
 * response, whether it succeeds or fails, goes through showQimen. That method fills the eight stem
 * and branch cells through bindGanZhiCell, then the text fields and the grid, and uses
 * placeholders when the model or a field is null. solarTime is the shared state: it starts from
 * the launch extra, and the previous and next buttons step it and reload.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loepalzo.dieji.R
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.QimenAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.QimenModel
import com.dalnotec.xcsrfh.sdewt.entity.QimenResp
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils

import io.reactivex.rxjava3.functions.Consumer

import java.util.Date

import kotlinx.android.synthetic.main.activity_qi_men.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import rxhttp.wrapper.param.RxHttp

class QimenActivity : BaseActivity() {

    private lateinit var mAdapter: QimenAdapter

    /**
     * These fields hold the launch extras and are sent as form parameters on every request, so a
     * reload repeats the same case with only solarTime changed.
     */
    private var caseName: String = ""
    private var paiIndex: Int = 0
    private var useYang: Boolean = true
    private var qiJuMethod: Int = 1
    private var qiJuDunJu: String = ""

    /**
     * initialSolarTime keeps the launch value, while solarTime is the one the navigation buttons
     * move.
     */
    private var initialSolarTime: String = ""
    private var solarTime: String = ""
    private val earliestTime: String = ""
    private val latestTime: String = ""

    override fun getLayoutId(): Int = R.layout.activity_qi_men

    override fun init() {
        // An empty case name closes the screen before any view or request is set up, and the
        // return stops init from continuing on a finishing activity.
        caseName = intent.getStringExtra(EXTRA_CASE_NAME).orEmpty()
        if (caseName.isEmpty()) {
            toast("")
            finish()
            return
        }

        initialSolarTime = intent.getStringExtra(EXTRA_SOLAR_TIME).orEmpty()
        solarTime = initialSolarTime
        paiIndex = intent.getIntExtra(EXTRA_PAI_INDEX, 0)
        useYang = intent.getBooleanExtra(EXTRA_USE_YANG, true)
        qiJuMethod = intent.getIntExtra(EXTRA_QIJU_METHOD, 1)
        qiJuDunJu = intent.getStringExtra(EXTRA_QIJU_DUNJU).orEmpty()

        topBar.setTitle("")

        val backButton = topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back)
        backButton.setOnClickListener {
            // Ignore repeated clicks within 400 ms
            val currentTimeMillis = System.currentTimeMillis()
            // For example, a click at 1200 ms after one recorded at 1000 ms gives 200, which is at
            // most 400, so it is ignored; a click at 1500 ms gives 500, so it passes and is
            // recorded. A Checkable button always passes.
            if (currentTimeMillis - ClickUtils.getLastClickTime(backButton) > 400L || backButton is Checkable) {
                ClickUtils.setLastClickTime(backButton, currentTimeMillis)
                finish()
            }
        }

        // showQimen uses mAdapter, which is lateinit, so the adapter is created before the request
        // is sent.
        initRecyclerView()
        loadQimenData()
        initNavButtons()
    }

    private fun loadQimenData() {
        // Both the success and the error consumer call hideLoading, so the indicator is cleared on
        // every outcome.
        showLoading("")

        // RxLife.to(this) ties the subscription to the activity lifecycle, so callbacks are not
        // delivered after the screen is destroyed.
        RxHttp.postForm("")
            .add("appid", "")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseName", caseName)
            .add("solarTime", solarTime)
            .add("", paiIndex)
            .add("", if (useYang) 1 else 0)
            .add("qiJuMethod", qiJuMethod)
            .add("", qiJuDunJu)
            .asClass(QimenResp::class.java)
            .to(RxLife.to(this))
            .subscribe(Consumer { resp ->
                hideLoading()
                // Only a 200 code with a non-null obj counts as success and records the feature
                // use. Any other response shows null, which replaces the previous chart with
                // placeholders under the new time label.
                if (resp.code == 200 && resp.obj != null) {
                    FuncSwitchUtils.recordFuncUse("")
                    showQimen(resp.obj)
                } else {
                    showTip(topBar, "")
                    showQimen(null)
                }
            }, Consumer { e ->
                hideLoading()
                // A network or parsing error is handled the same way as a failed response.
                showTip(topBar, "")
                showQimen(null)
            })
    }

    private fun initRecyclerView() {
        mAdapter = QimenAdapter()
        rv_list.layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        rv_list.adapter = mAdapter
    }

    private fun initNavButtons() {
        val lastButton = btn_last
        lastButton.setOnClickListener {
            // Ignore repeated clicks within 400 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(lastButton) > 400L || lastButton is Checkable) {
                ClickUtils.setLastClickTime(lastButton, currentTimeMillis)
                // The feature gate is checked on each click. When it is locked, onFuncLocked runs
                // and solarTime stays unchanged.
                if (FuncSwitchUtils.canUseFunc("")) {
                    // solarTime is assigned only when the stepped time is in range, and before
                    // loadQimenData, because that method reads the field. If the request then
                    // fails, solarTime has still moved.
                    val previousTime = DateUtils.getPreviousTime(solarTime)
                    if (DateUtils.isInRange(previousTime, earliestTime, latestTime)) {
                        solarTime = previousTime
                        loadQimenData()
                    } else {
                        showTip(topBar, "没有更早的数据了")
                    }
                } else {
                    onFuncLocked()
                }
            }
        }

        val nextButton = btn_next
        nextButton.setOnClickListener {
            // Ignore repeated clicks within 400 ms
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(nextButton) > 400L || nextButton is Checkable) {
                ClickUtils.setLastClickTime(nextButton, currentTimeMillis)
                if (FuncSwitchUtils.canUseFunc("")) {
                    val nextTime = DateUtils.getNextTime(solarTime)
                    if (DateUtils.isInRange(nextTime, earliestTime, latestTime)) {
                        solarTime = nextTime
                        loadQimenData()
                    } else {
                        showTip(topBar, "没有更后的数据了")
                    }
                } else {
                    onFuncLocked()
                }
            }
        }
    }

    private fun showQimen(model: QimenModel?) {
        // The name falls back to the case name from the intent when no model is present.
        tv_name.text = model?.caseName ?: caseName
        tv_way.text = model?.paiType ?: "--"

        // The time label always comes from the requested solarTime, not from the response, so it
        // updates even on failure.
        val date: Date = DateUtils.parseDate(solarTime)
        tv_time.text =
            DateUtils.formatDate(date.time, "yyyy年MM月dd日 HH:mm")

        // 天干 - 年月日时
        bindGanZhiCell(
            model?.baZi?.tianGanYear.orEmpty(),
            tvTianGanYear,
            ivTianGanWuXingYear
        )

        bindGanZhiCell(
            model?.baZi?.tianGanMonth.orEmpty(),
            tvTianGanMonth,
            ivTianGanWuXingMonth
        )

        bindGanZhiCell(
            model?.baZi?.tianGanDay.orEmpty(),
            tvTianGanDay,
            ivTianGanWuXingDay
        )

        bindGanZhiCell(
            model?.baZi?.tianGanHour.orEmpty(),
            tvTianGanHour,
            ivTianGanWuXingHour
        )

        // 地支 - 年月日时
        bindGanZhiCell(
            model?.baZi?.diZhiYear.orEmpty(),
            tvDiZhiYear,
            ivDiZhiWuXingYear
        )

        bindGanZhiCell(
            model?.baZi?.diZhiMonth.orEmpty(),
            tvDiZhiMonth,
            ivDiZhiWuXingMonth
        )

        bindGanZhiCell(
            model?.baZi?.diZhiDay.orEmpty(),
            tvDiZhiDay,
            ivDiZhiWuXingDay
        )

        bindGanZhiCell(
            model?.baZi?.diZhiHour.orEmpty(),
            tvDiZhiHour,
            ivDiZhiWuXingHour
        )

        // 空亡
        tvKongWangYear.text = model?.baZi?.xunKongYear ?: "--"
        tvKongWangMonth.text = model?.baZi?.xunKongMonth ?: "--"
        tvKongWangDay.text = model?.baZi?.xunKongDay ?: "--"
        tvKongWangHour.text = model?.baZi?.xunKongHour ?: "--"

        tvJieQi.text = model?.jieqi ?: "--"
        tvXunShou.text = model?.dunJiaData?.xunShou ?: "--"
        tvJuShu.text = model?.dunJiaData?.juShu ?: "--"
        tvZhiFu.text = model?.dunJiaData?.zhiFu ?: "--"
        tvZhiShi.text = model?.dunJiaData?.zhiShi ?: "--"
        // Unlike the other fields, a missing maXing shows as blank instead of "--".
        tvMaXing.text = model?.dunJiaData?.maXing.orEmpty()

        val list = model?.dunJiaData?.dunJiaVos

        if (!list.isNullOrEmpty()) {
            rv_list.visibility = View.VISIBLE
            // The layout mode, zhiFu and zhiShi are set before setNewInstance, so the new items
            // bind with these values. A missing isYang passes 0.
            mAdapter.setLayoutMode(model?.dunJiaData?.isYang ?: 0)
            mAdapter.setZhiFu(model?.dunJiaData?.zhiFu.orEmpty())
            mAdapter.setZhiShi(model?.dunJiaData?.zhiShi.orEmpty())
            mAdapter.setNewInstance(list)
        } else {
            rv_list.visibility = View.GONE
            // Passing null clears the list from the previous load, so no stale cells stay in the
            // hidden grid.
            mAdapter.setNewInstance(null)
        }
    }

    /**
     * Each cell is fully reset in both branches because the same views are rebound on every
     * reload. An empty or null value shows "-" in grey at normal weight and hides the icon.
     * Otherwise the colour and icon are looked up from the value through AlmanacUtil and the text
     * is bold.
     */
    private fun bindGanZhiCell(value: String?, textView: TextView, imageView: ImageView) {
        if (value.isNullOrEmpty()) {
            textView.text = "-"
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.black999))
            textView.setTypeface(MainActivity.getTypeface(), Typeface.NORMAL)
            imageView.setImageDrawable(null)
            imageView.visibility = View.GONE
            return
        }

        textView.text = value
        textView.setTextColor(ContextCompat.getColor(mContext, AlmanacUtil.stemColor(value)))
        textView.setTypeface(MainActivity.getTypeface(), Typeface.BOLD)

        imageView.visibility = View.VISIBLE
        imageView.setImageResource(AlmanacUtil.elementIcon(value))
    }

    companion object {
        /**
         * Packs the arguments under the same keys that init reads back, so a caller only needs
         * this method to open the screen.
         */
        fun start(mContext: Context, caseName: String, solarTime: String, paiIndex: Int, useYang: Boolean, qiJuMethod: Int, qiJuDunJu: String) {
            mContext.startActivity<QimenActivity>(
                EXTRA_CASE_NAME to caseName,
                EXTRA_SOLAR_TIME to solarTime,
                EXTRA_PAI_INDEX to paiIndex, 
                EXTRA_USE_YANG to useYang,
                EXTRA_QIJU_METHOD to qiJuMethod,
                EXTRA_QIJU_DUNJU to qiJuDunJu
            )
        }
        /**
         * Each key must stay identical between start and init; a mismatch makes init fall back to
         * its default value.
         */
        private const val EXTRA_CASE_NAME = "caseName"
        private const val EXTRA_SOLAR_TIME = "solarTime"
        private const val EXTRA_PAI_INDEX = ""
        private const val EXTRA_USE_YANG = ""
        private const val EXTRA_QIJU_METHOD = "qiJuMethod"
        private const val EXTRA_QIJU_DUNJU = ""
    }
}
