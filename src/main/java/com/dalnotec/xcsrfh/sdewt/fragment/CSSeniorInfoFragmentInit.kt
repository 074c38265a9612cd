/*
 * Fills the senior chart page of CSSeniorInfoFragment from a CSBasicModel. The model is bound
 * first, and most later steps read the bound mModel. The steps then set the header text, choose
 * the VIP and feature panels from the app switches, build the summary lines for relations, luck
 * start, void and season, and pick the current ten-year luck period. The title row, that period's
 * chart data and the pillar list are put into one list that feeds two grids. The selection and the
 * remaining sub-views are set up last.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.data.BaZiDataUtils
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import com.dalnotec.xcsrfh.sdewt.view.FuncTipsVipView

/**
 * CSSeniorInfoFragment 的初始化与UI设置逻辑。
 */

/**
 * 用排盘数据初始化页面控件。
 */
internal fun CSSeniorInfoFragment.initKotlinWidgetModel(model: CSBasicModel?) {
    // A null model returns before any widget is touched, so the page keeps its layout defaults.
    model ?: return

    // 绑定基础信息
    bindModel(model)
    // Most lines below read mModel, not the model parameter, so this binding must stay ahead of
    // them.
    showSiZhuTianGan(mModel.baZi.siZhuTianGan)
    showSiZhuDiZhi(mModel.baZi.siZhuDiZhi)
    showNaYinYear(mModel.baZi.naYinYear)

    view?.findViewById<TextView>(R.id.tvName)?.let { textView ->
        val caseName = mModel.baZiUserCase?.caseName
        // A null or empty case name falls back to the "key_name" fragment argument.
        textView.text = if (caseName.isNullOrEmpty()) {
            arguments?.getString("key_name")
        } else {
            mModel.baZiUserCase?.caseName
        }.toString()
    }

    // 阳历日期
    view?.findViewById<TextView>(R.id.tvCalenderDate)?.let { textView ->
        textView.text = "阳历：${mModel.dateFormat}"
    }

    // 生肖
    view?.findViewById<TextView>(R.id.tvZodiac)?.let { textView ->
        textView.text = "生肖：${mModel.animal}"
    }

    // 农历日期
    view?.findViewById<TextView>(R.id.tvLunarCalenderDate)?.let { textView ->
        textView.text = "农历：${mModel.baZi.lunarDateFormat}"
    }

    // VIP 解锁/开通提示
    when {
        // The feature switch is checked before VIP status. With the feature hidden, the version
        // tip shows and the open-VIP bar under the luck periods hides. A non-VIP user sees the VIP
        // tip and the bar. A VIP user sees neither.
        !FuncSwitchUtils.isShowFunc() -> {
            view?.findViewById<FuncTipsVipView>(R.id.viewVipUnlock2)?.let { vipView ->
                vipView.visibility = View.VISIBLE
                vipView.setDialogType(vipView.TYPE_VERSION_TIP)
            }
            view?.findViewById<LinearLayout>(R.id.viewDaYunOpenVip)?.let { linear ->
                linear.visibility = View.GONE
            }
        }
        !UserManager.getInstance().isVip -> {
            view?.findViewById<FuncTipsVipView>(R.id.viewVipUnlock2)?.let { vipView ->
                vipView.visibility = View.VISIBLE
                vipView.setDialogType(vipView.TYPE_VIP_TIP)
            }
            view?.findViewById<LinearLayout>(R.id.viewDaYunOpenVip)?.let { linear ->
                linear.visibility = View.VISIBLE
            }
        }
        else -> {
            view?.findViewById<FuncTipsVipView>(R.id.viewVipUnlock2)?.let { vipView ->
                vipView.visibility = View.GONE
            }
            view?.findViewById<LinearLayout>(R.id.viewDaYunOpenVip)?.let { linear ->
                linear.visibility = View.GONE
            }
        }
    }

    // 神煞与智能四柱显示
    if (FuncSwitchUtils.isFuncDisabled()) {
        view?.findViewById<ConstraintLayout>(R.id.clShenSha)?.let { layout ->
            layout.visibility = View.GONE
        }
        view?.findViewById<QMUIAlphaTextView>(R.id.tvIntelligentSiZhu)?.let { textView ->
            textView.visibility = View.GONE
        }
    } else {
        view?.findViewById<ConstraintLayout>(R.id.clShenSha)?.let { layout ->
            layout.visibility = View.VISIBLE
        }
        view?.findViewById<QMUIAlphaTextView>(R.id.tvIntelligentSiZhu)?.let { textView ->
            textView.visibility = View.VISIBLE
        }
    }

    // 天干地支汇总及关联（正主）
    view?.findViewById<TextView>(R.id.tvHeavenlyStem)?.let { textView ->
        val text = BaZiDataUtils.getHeavenlyStemText(heavenlyStemSource)
        // An empty summary shows "无" instead of a blank line.
        textView.text = text.ifEmpty { "无" }
    }

    view?.findViewById<TextView>(R.id.tvEarthlyBranches)?.let { textView ->
        val text = BaZiDataUtils.getEarthlyBranchText(earthlyBranchSource)
        textView.text = text.ifEmpty { "无" }
    }

    // Each pillar whose stem and branch have a non-empty main relation adds stem, branch, relation
    // and a comma. For example, two matching pillars give "AB x,CD y," before the trailing comma
    // is removed. With no match the line shows "无".
    val sb = SpanUtils()
    for ((_, basic) in model.baZiListOnSiZhu.withIndex()) {
        val zz = SiZhuLiuTongRelationsUtils.getZhengZhuRelation(basic.tianGan, basic.diZhi)
        if (zz.isNotEmpty()) {
            sb.append(basic.tianGan)
                    .append(basic.diZhi).append(zz)
                    .append(",")
        }
    }
    view?.findViewById<TextView>(R.id.tvZhengZhu)?.let { textView ->
        textView.text = sb.create().removeSuffix(",").ifEmpty { "无" }
    }

    // 大运起运年/交运时间显示
    view?.findViewById<TextView>(R.id.tvSolarTerms)?.let { textView ->
        textView.text = "起运：${mModel.daYunDesc}"
    }
    // The hand-over text is only written when present. Otherwise the view keeps the visibility it
    // already has.
    if (!TextUtils.isEmpty(mModel.jiaoYun)) {
        view?.findViewById<TextView>(R.id.tvJiaoYun)?.let { textView ->
            textView.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.tvJiaoYun)?.let { textView ->
            textView.text = "交运：${mModel.jiaoYun}"
        }
    }

    // 空亡显示
    if (!mModel.baZi.xunKongDay.isNullOrEmpty()) {
        view?.findViewById<TextView>(R.id.tvKongWang)?.let { textView ->
            textView.visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.tvKongWang)?.let { textView ->
            textView.text = "${mModel.baZi.xunKongDay}空亡(日)"
        }
    }

    // 清空年龄
    view?.findViewById<TextView>(R.id.tv_age)?.let { textView ->
        textView.text = ""
    }

    // 司令显示
    val coordinator = BaZiDataUtils.getSiLing(mModel.baZi.diZhiMonth, mModel.baZi.day)
    // The commander stem is shown only when found, coloured by the stem colour that AlmanacUtil
    // gives for it.
    if (!TextUtils.isEmpty(coordinator)) {
        val span = SpanUtils()
        span.append("司令：")
        span.append(coordinator)
        span.setForegroundColor(ContextCompat.getColor(mContext, AlmanacUtil.stemColor(coordinator)))
        view?.findViewById<TextView>(R.id.tvSiLing)?.let { textView ->
            textView.text = span.create()
        }
        view?.findViewById<TextView>(R.id.tvSiLing)?.let { textView ->
            textView.visibility = View.VISIBLE
        }
    }

    // 五行得令
    val deLing = DeLingUtils.getDeLing(mModel.baZi.diZhiMonth)
    // The season-strength string is split on the full-width semicolon "；", and parts 0 to 4 fill
    // the five labels in order.
    val temp = deLing.split("；")
    if (temp.isEmpty()) {
        view?.findViewById<LinearLayout>(R.id.viewDeLing)?.let { linear ->
            linear.visibility = View.GONE
        }
    } else {
        view?.findViewById<LinearLayout>(R.id.viewDeLing)?.let { linear ->
            linear.visibility = View.VISIBLE
        }
        setDeLingText(view?.findViewById(R.id.tvDeLing1), temp[0])
        setDeLingText(view?.findViewById(R.id.tvDeLing2), temp[1])
        setDeLingText(view?.findViewById(R.id.tvDeLing3), temp[2])
        setDeLingText(view?.findViewById(R.id.tvDeLing4), temp[3])
        setDeLingText(view?.findViewById(R.id.tvDeLing5), temp[4])
    }

    // 藏干、神煞最大值
    mAdapterBasic1.setLineCount(mModel.maxCangGanValue())
    mAdapterBasic1.reserveLineCount(mModel.maxShenShaValue())

    // 计算大运当前位置，默认选中第一个
    var currentDaYunIndex = 0
    // The last period whose daYunYear compares less than or equal to today wins. For example, with
    // periods starting at years 2000, 2010 and 2020 and a date in 2015, the index ends at 1. If no
    // period has started yet, it stays 0.
    for ((i, daYun) in mModel.daYunYearMap.withIndex()) {
        if (DateUtils.getToday().compareTo(daYun.daYunYear) >= 0) {
            currentDaYunIndex = i
        }
    }

    val listBasic = mutableListOf<BaZiListOnSiZhuModel>()
    if (mModel.daYunYearMap.isNotEmpty()) {
        // requireView throws IllegalStateException when the fragment has no view, unlike the
        // view?. lookups elsewhere, which skip silently.
        requireView().findViewById<LinearLayout>(R.id.viewDaYun).visibility = View.VISIBLE
        mAdapterDaYun.setList(mModel.daYunYearMap)
        // The current period's chart data goes to index 0 first. Inserting titleModel at 0 below
        // pushes it to index 1.
        listBasic.add(0, mModel.daYunYearMap[currentDaYunIndex].yunPaiPanData)
    } else {
        view?.findViewById<LinearLayout>(R.id.viewDaYun)?.let { linear ->
            linear.visibility = View.GONE
        }
    }

    // 在首位插入数据，再加入四柱数据
    listBasic.add(0, titleModel)
    // The final order is title row, then the current period if any, then the pillars.
    listBasic.addAll(mModel.baZiListOnSiZhu)

    // 装配干支模型网格及数据
    requireView().findViewById<RecyclerView>(R.id.rvComposingStick1)
        .layoutManager = GridLayoutManager(mContext, listBasic.size)
    mAdapterBasic1.setList(listBasic)
    requireView().findViewById<RecyclerView>(R.id.rvComposingStick2)
        .layoutManager = GridLayoutManager(mContext, listBasic.size)
    // Both grids get the same list instance and the same span count.
    mAdapterBasic2.setList(listBasic)

    // 选中当前大运
    if (mModel.daYunYearMap.isNotEmpty()) {
        // The selection runs only after the luck-period adapter has its list, and only when there
        // are periods to select.
        mAdapterDaYun.updateCheckPosition(currentDaYunIndex)
        openDaYunYear(currentDaYunIndex)
        updateDaYunView()
    }

    // 其他视图装配
    setupSiZhuViews()
    setupShenShaViews()
    setupTianGanViews()
    setupDiZhiViews()
}
