/*
 * Fills a bazi-reading fragment's summary views from a case model: birth identity, solar-term and
 * festival lines, palace and void readings, opinion values and the same-party versus other-party
 * split. When the model is null it shows only a toast. After storing the model with setModel,
 * every later read goes through mModel. FuncSwitchUtils and the VIP flag decide which lock tip and
 * sections are shown. The closing calls hand off to the fragment's five-element tabs, bar
 * animation, de-ling and cheng-gu refreshers.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.PercentUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.view.DualColorRatioProgressBar
import com.dalnotec.xcsrfh.sdewt.view.FuncTipsVipView

/**
 * The sex line is set before the null check, so it is filled even when no case model arrives.
 */
internal fun CSSimpleInfoFragment.fillSimpleInfo(caseModel: CSBasicModel?) {
    // 设置性别
    requireView().findViewById<TextView>(R.id.tvSex).text = "性别：" + arguments?.getString("key_sex")
    // A null model skips every other view update and ends in the toast at the bottom.
    if (caseModel != null) {
        // 设置姓名
        setModel(caseModel)
        // A stored case name wins; the key_name argument is used only when that name is null or
        // empty.
        requireView().findViewById<TextView>(R.id.tvName).text =
            "姓名：" + if (TextUtils.isEmpty(mModel.baZiUserCase?.caseName)) arguments?.getString(
                "key_name"
            ) else mModel.baZiUserCase?.caseName
        // 设置农历
        requireView().findViewById<TextView?>(R.id.tvLunarDate)?.text =
            "农历：" + mModel.baZi.getLunarDateFormat()

        // 设置生肖
        requireView().findViewById<TextView?>(R.id.tvZodiac)?.text = "生肖：" + mModel.animal

        // 设置阳历
        requireView().findViewById<TextView?>(R.id.tvSolarCalendar)?.text =
            "阳历：" + mModel.dateFormat
        // The remark row shows only for saved cases (isSaveCase() == 1), and an empty remark falls
        // back to the placeholder text.
        requireView().findViewById<LinearLayout>(R.id.ll_desc).visibility =
            if (mModel.isSaveCase() == 1) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_composing_desc).text =
            "排盘备注：" + if (TextUtils.isEmpty(mModel.baZiUserCase?.caseRemark)) "暂无备注" else mModel.baZiUserCase?.caseRemark

        // Each term segment appends the day count, colours it, then appends the unit, so only the
        // number shows in the red colour.
        val sb = SpanUtils()
        sb.append("出生节气：")
        // Either side of the solar term may be missing. For example, with only the following term
        // set, the line reads just the prefix plus "<name>前N天".
        if (!TextUtils.isEmpty(mModel.beforeJieQiName)) {
            sb.append("生于" + mModel.beforeJieQiName + "后")
            sb.append(mModel.beforeJieQiCountDay)
            sb.setForegroundColor(ContextCompat.getColor(requireContext(), com.loepalzo.dieji.R.color.red_CE3E3D))
            sb.append("天，")
        }
        // The following term has no trailing comma, so a line with both terms ends cleanly on "天".
        if (!TextUtils.isEmpty(mModel.afterJieQiName)) {
            sb.append(mModel.afterJieQiName + "前")
            sb.append(mModel.afterJieQiCountDay)
            sb.setForegroundColor(ContextCompat.getColor(requireContext(), com.loepalzo.dieji.R.color.red_CE3E3D))
            sb.append("天")
        }

        // The visibility test reads the plain text of the built spans, not the model fields.
        val spannableStringBuilder = sb.create()
        requireView().findViewById<TextView?>(R.id.tvSolarTerms)?.visibility =
            if (TextUtils.isEmpty(spannableStringBuilder.toString())) View.GONE else View.VISIBLE

        requireView().findViewById<TextView?>(R.id.tvSolarTerms)?.text =
            spannableStringBuilder

        // This is the same pattern as the solar-term line, with "已过" for the previous festival and
        // "剩余" for the next one.
        val festival = SpanUtils()
        festival.append("最近的节日：")
        if (!TextUtils.isEmpty(mModel.beforeJieRiName)) {
            festival.append(mModel.beforeJieRiName + "已过")
            festival.append(mModel.beforeJieRiCountDay)
            festival.setForegroundColor(ContextCompat.getColor(requireContext(), com.loepalzo.dieji.R.color.red_CE3E3D))
            festival.append("天，")
        }
        if (!TextUtils.isEmpty(mModel.afterJieRiName)) {
            festival.append(mModel.afterJieRiName + "剩余")
            festival.append(mModel.afterJieRiCountDay)
            festival.setForegroundColor(ContextCompat.getColor(requireContext(), com.loepalzo.dieji.R.color.red_CE3E3D))
            festival.append("天")
        }

        val festivalSpannable = festival.create()
        requireView().findViewById<TextView?>(R.id.tvFestival)?.visibility =
            if (TextUtils.isEmpty(festivalSpannable.toString())) View.GONE else View.VISIBLE

        requireView().findViewById<TextView?>(R.id.tvFestival)?.text = festivalSpannable
        requireView().findViewById<TextView?>(R.id.tvConstellation)?.text =
            "星座：" + mModel.xinZuo
        requireView().findViewById<TextView?>(R.id.tvTaiYuan)?.text =
            "胎元：" + mModel.baZi.taiYuan
        requireView().findViewById<TextView?>(R.id.tvTaiXi)?.text =
            "胎息：" + mModel.baZi.taiXi
        requireView().findViewById<TextView?>(R.id.tvMingGong)?.text =
            "命宫：" + mModel.baZi.mingGong
        requireView().findViewById<TextView?>(R.id.tvShenGong)?.text =
            "身宫：" + mModel.baZi.shenGong
        requireView().findViewById<TextView?>(R.id.tvKongWang)?.text =
            "空亡：" + mModel.baZi.xunKongYear + " " + mModel.baZi.xunKongMonth + " " + mModel.baZi.xunKongDay + " " + mModel.baZi.xunKongHour


        // There are three states. When the function switch is off, a version tip shows. When it is
        // on, non-VIP users get the VIP tip, and VIP users get no overlay.
        if (!FuncSwitchUtils.isShowFunc()) {
            requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).apply {
                visibility = View.VISIBLE
                setDialogType(TYPE_VERSION_TIP)
            }
        } else {
            if (!UserManager.getInstance().isVip) {
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).apply {
                    visibility = View.VISIBLE
                    setDialogType(TYPE_VIP_TIP)
                }
            } else {
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).apply {
                    visibility = View.GONE
                }
            }
        }
        // The five-element section is toggled only by isFuncDisabled, independent of the VIP state
        // above.
        if (FuncSwitchUtils.isFuncDisabled()) {
            requireView().findViewById<LinearLayout>(R.id.ll_wu_xing).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_wu_xing).visibility = View.VISIBLE
        }


        requireView().findViewById<TextView?>(R.id.tvRiZhuValue)?.text =
            mModel.baZiOpinion.riZhu
        requireView().findViewById<TextView?>(R.id.tvYinYangValue)?.text =
            mModel.baZiOpinion.yinYang
        // For strength, pattern, favourable and unfavourable, a non-empty note value replaces the
        // computed opinion value.
        requireView().findViewById<TextView?>(R.id.tvShuaiWangValue)?.text =
            if (TextUtils.isEmpty(mModel.baZiOpinion.getNoteWangSuai())) mModel.baZiOpinion.wangSuai else mModel.baZiOpinion.getNoteWangSuai()

        requireView().findViewById<TextView?>(R.id.tvGeJuValue)?.text =
            if (TextUtils.isEmpty(mModel.baZiOpinion.getNoteGeJu())) mModel.baZiOpinion.geJu else mModel.baZiOpinion.getNoteGeJu()

        requireView().findViewById<TextView?>(R.id.tvXiValue)?.text =
            if (TextUtils.isEmpty(mModel.baZiOpinion.getNoteXi())) mModel.baZiOpinion.xi else mModel.baZiOpinion.getNoteXi()

        requireView().findViewById<TextView?>(R.id.tvJiValue)?.text =
            if (TextUtils.isEmpty(mModel.baZiOpinion.noteJi)) mModel.baZiOpinion.ji else mModel.baZiOpinion.noteJi

        // Saved cases underline these four values. Unsaved cases keep whatever paint flags the
        // views already have.
        if (mModel.isSaveCase() == 1) {
            requireView().findViewById<TextView?>(R.id.tvShuaiWangValue)?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG) // 实线
            requireView().findViewById<TextView?>(R.id.tvGeJuValue)?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            requireView().findViewById<TextView?>(R.id.tvXiValue)?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            requireView().findViewById<TextView?>(R.id.tvJiValue)?.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
        }

        // The count conversions, the division and both label updates sit in one try. If any step
        // throws, the bar is reset to 0/0, and any label not reached keeps its old text.
        try {
            val tongProportion = mModel.baZiOpinion.accomplice.toInt()
            val yiProportion = mModel.baZiOpinion.differentAccomplice.toInt()

            // The total is a Double so the ratios are fractional. For example, counts 3 and 1 give
            // total 4.0 and ratios 0.75 and 0.25, which PercentUtils.percent then scales with
            // 100.0 and 0 decimal places.
            val total = (tongProportion + yiProportion).toDouble()
            val tongPercent = (PercentUtils.percent(
                tongProportion / total,
                100.0,
                0
            )).toInt()

            val yiPercent = (PercentUtils.percent(
                yiProportion / total,
                100.0,
                0
            )).toInt()

            requireView().findViewById<TextView>(R.id.tvTongDangPercent).text =
                "同党 $tongPercent%"
            requireView().findViewById<TextView>(R.id.tvYiDangPercent).text =
                "异党 $yiPercent%"
            // The bar gets the raw counts, not the rounded percentages shown in the labels.
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(
                    mModel.baZiOpinion.accomplice.toInt(),
                    mModel.baZiOpinion.differentAccomplice.toInt()
                )
        } catch (e: Exception) {
            // This is the fallback for any exception above. It clears the bar so it does not keep
            // a previous case's split.
            requireView().findViewById<DualColorRatioProgressBar>(R.id.progressBarWXSystem)
                .setRatios(0, 0)
        }

        // These follow-up calls run only after mModel and the views above are filled. The bar
        // animation starts from index 0.
        callSetupWuXingTabs()
        callAnimateWuXingBars(0)
        callShowDeLing()

        // The leap-month note shows when the lunar month text contains "闰".
        if (mModel.baZi.getNongLiMonth().contains("闰")) {
            requireView().findViewById<TextView>(R.id.tvRunYueDesc).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvRunYueDesc).visibility = View.GONE
        }

        callRefreshChengGu()
    } else {
        // This is the only visible result when no case model is passed.
        Toast.makeText(
            requireActivity(),
            "未获取到排盘结果",
            Toast.LENGTH_SHORT
        ).show()
    }
}
