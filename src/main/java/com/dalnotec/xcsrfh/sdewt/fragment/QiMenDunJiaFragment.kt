/*
 * Collects a question, a start time and a way of setting the 局, then opens QimenActivity with
 * them. Each row opens a dialog whose callback writes the choice into a field and its label. The 局
 * row is shown only while the way is 自选局, and openChart reads the fields when 起局 is tapped.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.view.View
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.activity.QimenActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.DateTimeSelectDialog
import com.dalnotec.xcsrfh.sdewt.dialog.QiJuWayDialog
import com.dalnotec.xcsrfh.sdewt.dialog.YinYangDunDialog
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.fragment_qi_men_dun_jia.*

/**
 * 奇门遁甲: the matter, the time, how the 局 is set (拆补 or 自选局 with 阳遁/阴遁 and its number),
 * then the chart in QimenActivity.
 */
class QiMenDunJiaFragment : BaseFragment() {

    // Starts at the current minute, in the same yyyy-MM-dd HH:mm form that the time dialog
    // receives.
    private var solarTime = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm")
    private var qiJuWay = QiJuWayDialog.qiJuList[0]
    // openChart passes true for dunType 0, and always passes true when the way is not 自选局.
    private var dunType = 0
    // Stays empty until the 局 dialog returns a value, and an empty value blocks a 自选局 chart.
    private var dunJu = ""

    override fun getLayoutId(): Int = R.layout.fragment_qi_men_dun_jia

    override fun initData() {
        tvTime.text = "起局时间：$solarTime"
        tvQiJuWay.text = "起局方式：$qiJuWay"
        tvTime.singleClick {
            val dialog = DateTimeSelectDialog(mContext, 0, solarTime, false)
            dialog.setOnDateSelectListener(object : DateTimeSelectDialog.IOnDateSelectListener {
                override fun onDateSelect(calendarType: Int, selectDate: String, dateDesc: String, isDST: Boolean) {
                    solarTime = selectDate
                    tvTime.text = "起局时间：$solarTime"
                }
            })
            dialog.show()
        }
        tvQiJuWay.singleClick {
            QiJuWayDialog(mContext, qiJuWay) { way ->
                qiJuWay = way
                tvQiJuWay.text = "起局方式：$way"
                // Hiding the row does not clear dunJu, and openChart ignores it unless the way is
                // 自选局.
                tvDunJu.visibility = if (way == QiJuWayDialog.ziXuanJu) View.VISIBLE else View.GONE
            }.show()
        }
        tvDunJu.singleClick {
            YinYangDunDialog(mContext, dunType, dunJu) { type, str ->
                dunType = type
                dunJu = str
                tvDunJu.text = str
            }.show()
        }
        tvStart.singleClick { openChart() }
    }

    private fun openChart() {
        val name = etName.text.toString().trim()
        val ziXuan = qiJuWay == QiJuWayDialog.ziXuanJu
        // The first failing check is the one shown, so an empty question is reported before a
        // missing 局. The way goes out as a one-based index, so qiJuList[0] gives 1. The 局 string
        // is sent only for 自选局.
        when {
            name.isEmpty() -> showTips(etName, "请输入求测事项")
            ziXuan && dunJu.isEmpty() -> showTips(tvDunJu, "请选择局数")
            else -> QimenActivity.start(
                mContext, name, solarTime, 0, !ziXuan || dunType == 0,
                QiJuWayDialog.qiJuList.indexOf(qiJuWay) + 1, if (ziXuan) dunJu else ""
            )
        }
    }
}
