/*
 * Shows the middle section of a chart from a CSBasicModel stored as JSON in shared preferences:
 * basic text fields, two five-column grids and an optional ancient-book list. initKotlinWidget
 * creates the adapters, parses the stored JSON off the main thread, then fills views and adapters
 * on the main thread. Feature buttons and the translation switch are gated by FuncSwitchUtils and
 * VIP status. On the VIP path a button records funcName and calls checkLoginAndVip, and
 * onViewReady later reads funcName to choose an activity. refreshInfoText and the GeJu launch both
 * need mModel, which is set only after the load succeeds.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.consecutivescroller.ConsecutiveScrollerLayout
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.activity.CSGeJuDetailActivity
import com.dalnotec.xcsrfh.sdewt.activity.IntelligentSiZhuTabActivity
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiMiddleInfo1Adapter
import com.dalnotec.xcsrfh.sdewt.adapter.BaZiMiddleInfo2Adapter
import com.dalnotec.xcsrfh.sdewt.adapter.QiongTongBaoJianAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.core.CoreFragment
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsExampleVipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.NounParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.QiongTongBaoJianResp
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import com.dalnotec.xcsrfh.sdewt.util.data.BaZiDataUtils
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/**
 * Several labels join a fixed Chinese prefix with model text, which lint's SetTextI18n check would
 * otherwise flag.
 */
@SuppressLint("SetTextI18n")
class CSMiddleInfoFragment : BaseFragment() {
    /**
     * The three adapters are assigned at the start of initKotlinWidget, before the load
     * coroutine's main-thread block reads them.
     */
    private lateinit var mAdapter1: BaZiMiddleInfo1Adapter
    private lateinit var mAdapter2: BaZiMiddleInfo2Adapter
    private lateinit var mAdapterQTBJ: QiongTongBaoJianAdapter
    /**
     * Set only when the stored JSON parses to a non-null model, so it can stay uninitialized for
     * the fragment's whole life.
     */
    private lateinit var mModel: CSBasicModel
    private var vernacularChinese: Boolean = false
    /**
     * Builds a title row whose fields hold column labels; it goes at index 0 of both grid lists,
     * so data rows start at position 1.
     */
    private fun createHeaderModel(): BaZiListOnSiZhuModel {
        val model = BaZiListOnSiZhuModel()
        model.isTitle = true
        model.title = "日期"
        model.tianGan = "天干"
        model.zhuXin = "主星"
        model.diZhi = "地支"
        model.zangGan = "藏干"
        model.fuXin = "副星"
        model.xinYun = "星运"
        model.kongWang = "空亡"
        model.naYin = "纳音"
        model.shenSha = "神煞"
        return model
    }

    /**
     * Posts the day stem and month branch from mModel. A response code of 200 shows the section
     * and fills mAdapterQTBJ with resp.obj; any other code or an error hides it. RxLife.to(this)
     * binds the subscription to this fragment's lifecycle.
     */
    private fun requestQiongTongBaoJian() {
        RxHttp.postForm("api/baZi/getAncientBooksData")
            .add("appid", "YOUR_APP_ID")
            .add("tianGanDay", mModel.baZi.tianGanDay)
            .add("diZhiMonth", mModel.baZi.diZhiMonth)
            .asClass(QiongTongBaoJianResp::class.java)
            .to(RxLife.to(this))
            .subscribe({ resp: QiongTongBaoJianResp? ->
                if (resp!!.code == 200) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewQiongTongBaoJian).visibility = View.VISIBLE
                    mAdapterQTBJ.setList(resp.obj)
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.viewQiongTongBaoJian).visibility = View.GONE
                }
            }, { _: Throwable? ->
                requireView().findViewById<ConstraintLayout>(R.id.viewQiongTongBaoJian).visibility = View.GONE
            })
    }

    private fun initBasicInfoAdapter() {

        // The adapter gets the current sticky state of rvComposingStick1 and a callback that
        // receives the new state.
        mAdapter1 = BaZiMiddleInfo1Adapter(requireView().findViewById<ConsecutiveScrollerLayout>(R.id.consecutineScrollerLayout)
            .isStickyView(requireView().findViewById(R.id.rvComposingStick1)), { enabled ->
            val layoutParams =
                requireView().findViewById<RecyclerView>(R.id.rvComposingStick1).layoutParams as ConsecutiveScrollerLayout.LayoutParams
            // The edited params are assigned back and checkLayoutChange is called so the scroller
            // applies the changed stickiness.
            layoutParams.isSticky = enabled
            requireView().findViewById<RecyclerView>(R.id.rvComposingStick1).layoutParams = layoutParams
            requireView().findViewById<ConsecutiveScrollerLayout>(R.id.consecutineScrollerLayout).checkLayoutChange()
        })

        // Uses a five-column grid, the same span count as rvComposingStick2.
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick1).layoutManager =
            GridLayoutManager(mContext, 5)

        requireView().findViewById<RecyclerView>(R.id.rvComposingStick1).adapter = mAdapter1
    }

    private fun initStickAdapter() {
        mAdapter2 = BaZiMiddleInfo2Adapter()
        requireView().findViewById<RecyclerView>(R.id.rvComposingStick2).layoutManager =
            GridLayoutManager(mContext, 5)

        requireView().findViewById<RecyclerView>(R.id.rvComposingStick2).adapter = mAdapter2
        // tvXingYun is the only registered child id, so the else branch below supplies fallback
        // text for any other id.
        mAdapter2.addChildClickViewIds(R.id.tvXingYun)
        mAdapter2.setOnItemChildClickListener { adapter, view, position ->
            if (ClickUtils.isFastDoubleClick()) {
                return@setOnItemChildClickListener
            }
            // The paraphrase dialog opens only when App.getInstance().canShowDialog() returns
            // true, and only after the fast-double-click check passes.
            if (App.getInstance().canShowDialog()) {
                val item = adapter.getItem(position) as BaZiListOnSiZhuModel?
                var name = ""
                var comment = ""
                if (view.id == R.id.tvXingYun) {
                    name = item!!.xinYun
                    comment = item.paraphrase
                } else {
                    name = "星运"
                    comment = "暂无更多"
                }
                NounParaphraseDialog(mContext, name, comment).show()
            }
        }
    }

    /**
     * Written only on the VIP branch of the two feature buttons and read in onViewReady, where
     * "funcIntelligentSiZhu" and "funcGeJu" each select an activity.
     */
    private var funcName = ""

    private fun initClickListeners() {

        val tvIntelligentSiZhu = requireView().findViewById<TextView>(R.id.tvIntelligentSiZhu)
        // ignore repeated clicks within 400 ms
        tvIntelligentSiZhu.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the time check. Otherwise, clicks at 1000 ms and 1300 ms
            // leave a gap of 300, which is not above 400, so the second click is dropped.
            if (currentTimeMillis - tvIntelligentSiZhu.lastClickTime > 400L || tvIntelligentSiZhu is Checkable) {
                tvIntelligentSiZhu.lastClickTime = currentTimeMillis
                // There are three outcomes. With features hidden, an example dialog shows the
                // three sample images. A non-VIP user gets the VIP tips dialog with the same
                // images. A VIP user records funcName and goes through checkLoginAndVip.
                if (!FuncSwitchUtils.isShowFunc()) {
                    AlmanacUtil.showExampleDialog(
                        mContext,
                        listOf(R.mipmap.img_example_si_zhu1,R.mipmap.img_example_si_zhu2, R.mipmap.img_example_si_zhu3)
                    )
                } else if (!UserManager.getInstance().isVip) {
                    FuncTipsExampleVipDialog.showDialog(
                        mContext,
                        listOf(R.mipmap.img_example_si_zhu1, R.mipmap.img_example_si_zhu2,R.mipmap.img_example_si_zhu3)
                    )
                } else {
                    funcName = "funcIntelligentSiZhu"
                    checkLoginAndVip()
                }
            }
        }
        val tvGeJu = requireView().findViewById<TextView>(R.id.tvGeJu)
        // ignore repeated clicks within 400 ms
        tvGeJu.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvGeJu.lastClickTime > 400L || tvGeJu is Checkable) {
                tvGeJu.lastClickTime = currentTimeMillis
                // Same three-way gate as the previous button, with the two GeJu sample images and
                // funcName "funcGeJu".
                if (!FuncSwitchUtils.isShowFunc()) {
                    AlmanacUtil.showExampleDialog(
                        mContext,
                        listOf(R.mipmap.img_example_ge_ju1,R.mipmap.img_example_ge_ju2)
                    )
                } else if (!UserManager.getInstance().isVip) {
                    FuncTipsExampleVipDialog.showDialog(
                        mContext,
                        listOf(R.mipmap.img_example_ge_ju1, R.mipmap.img_example_ge_ju2)
                    )
                } else {
                    funcName = "funcGeJu"
                    checkLoginAndVip()
                }
            }

        }
        // The switch follows a VIP user's choice and passes it to the ancient-book adapter. In
        // both other cases the listener shows a dialog or calls checkLoginAndVip, then forces the
        // switch back off.
        requireView().findViewById<SwitchCompat>(R.id.switchVernacularChinese)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (!FuncSwitchUtils.isShowFunc()) {
                    AlmanacUtil.showFuncTipDialog(
                        mContext,
                        R.mipmap.img_example_qtbj
                    )
                    requireView().findViewById<SwitchCompat>(R.id.switchVernacularChinese)
                        .isChecked = false
                } else if (UserManager.getInstance().isVip) {
                    vernacularChinese = isChecked
                    mAdapterQTBJ.setShowTranslate(isChecked)
                } else {
                    checkLoginAndVip()
                    requireView().findViewById<SwitchCompat>(R.id.switchVernacularChinese).isChecked =
                        false
                }
            }
        // Selected means the real name and dates are shown; each click flips the state and redraws
        // the three fields.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.iconVisible1).setOnClickListener {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.iconVisible1).setSelected(
                !requireView().findViewById<QMUIAlphaImageButton>(R.id.iconVisible1).isSelected
            );
            refreshInfoText()
        }

        // Starts selected, so details are visible until the user hides them.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.iconVisible1).setSelected(true)
    }

    private fun initQiongTongAdapter() {
        mAdapterQTBJ = QiongTongBaoJianAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvQiongTongBaoJian).layoutManager =
            LinearLayoutManager(mContext)

        requireView().findViewById<RecyclerView>(R.id.rvQiongTongBaoJian).adapter = mAdapterQTBJ
    }

    private fun refreshInfoText() {
        // Nothing to show or mask until a stored model has loaded.
        if (!this::mModel.isInitialized) return
        // caseName falls back to the "key_name" argument when it is null or empty. When the button
        // is not selected, fixed asterisk masks replace the name and both dates.
        if (requireView().findViewById<QMUIAlphaImageButton>(R.id.iconVisible1).isSelected) {
            requireView().findViewById<TextView>(R.id.tvName).text =
                (if (mModel.baZiUserCase?.caseName
                        .isNullOrEmpty()
                ) arguments?.getString("key_name") else mModel.baZiUserCase?.caseName).toString()
            requireView().findViewById<TextView>(R.id.tvCalenderDate)?.text =
                "阳历：" + mModel.dateFormat
            requireView().findViewById<TextView>(R.id.tvLunarCalenderDate)?.text =
                "农历：" + mModel.baZi.lunarDateFormat
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text =
                "***"
            requireView().findViewById<TextView>(R.id.tvCalenderDate)?.text =
                "阳历：****年**月**日 **:**"
            requireView().findViewById<TextView>(R.id.tvLunarCalenderDate)?.text =
                "农历：****年*月** *时"
        }
    }

    /**
     * Adapters must exist before the coroutine's main-thread block uses them. initClickListeners
     * runs right after the launch, so clicks can arrive before mModel is loaded.
     */
    override fun initKotlinWidget() {
        initQiongTongAdapter()
        initBasicInfoAdapter()
        initStickAdapter()
        lifecycleScope.launch(Dispatchers.IO) {
            // Preference read and JSON parsing run on Dispatchers.IO. With the default empty
            // string, Gson returns null.
            val composingStickJson = SpHelper(
                mContext,
                "sp_name_cs_detail_data"
            ).getString("key_composing_stick_model", "")
            val model = Gson().fromJson(
                composingStickJson,
                CSBasicModel::class.java
            )
            // View and adapter updates must run on the main thread.
            withContext(Dispatchers.Main) {
                // On a missing model the views keep their layout defaults and mModel stays
                // uninitialized.
                if (model == null) {
                    return@withContext
                }
                mModel = model
                // The switch starts off when features are hidden; otherwise it starts on exactly
                // for VIP users.
                vernacularChinese =
                    if (!FuncSwitchUtils.isShowFunc()) false else UserManager.getInstance()
                        .isVip
                requireView().findViewById<SwitchCompat>(R.id.switchVernacularChinese)
                    ?.isChecked = vernacularChinese
                requireView().findViewById<LinearLayout>(R.id.viewSiZhuGeJu).visibility =
                    if (FuncSwitchUtils.isFuncDisabled()) View.GONE else View.VISIBLE

                // The section is made visible before the request; requestQiongTongBaoJian hides it
                // again on a non-200 code or an error.
                if (FuncSwitchUtils.isShowAncientBook()) {
                    requireView().findViewById<ConstraintLayout>(R.id.viewQiongTongBaoJian)
                        ?.visibility = View.VISIBLE

                    requestQiongTongBaoJian()
                } else {

                    requireView().findViewById<ConstraintLayout>(R.id.viewQiongTongBaoJian)
                        ?.visibility = View.GONE
                }

                requireView().findViewById<TextView>(R.id.tvName).text =
                    (if (model.baZiUserCase?.caseName
                            .isNullOrEmpty()
                    ) arguments?.getString("key_name") else model.baZiUserCase?.caseName).toString()
                // Shown wherever a derived text comes out empty.
                val defStr = "无"
                requireView().findViewById<TextView>(R.id.tvCalenderDate)?.text =
                    "阳历：" + model.dateFormat

                requireView().findViewById<TextView>(R.id.tvZodiac)?.text =
                    "生肖：" + model.animal

                requireView().findViewById<TextView>(R.id.tvLunarCalenderDate)?.text =
                    "农历：" + model.baZi.lunarDateFormat

                val tianGan = BaZiDataUtils.tianGanText(model.baZi.siZhuTianGan)

                requireView().findViewById<TextView>(R.id.tvHeavenlyStem)?.text =
                    tianGan.ifEmpty { defStr }
                val diZhi = BaZiDataUtils.diZhiText(model.baZi.siZhuDiZhi)
                requireView().findViewById<TextView>(R.id.tvEarthlyBranches)?.text =
                    diZhi.ifEmpty { defStr }

                // Only rows of model.baZiListOnSiZhu are scanned, so the header row is excluded.
                // Each row with a non-empty zhengZhu result adds stem, branch, result and a comma.
                // For example, rows giving T1 D1 R1 and T2 D2 R2 yield "T1D1R1,T2D2R2" once the
                // trailing comma is removed. If no row matches, defStr is shown.
                val sb = SpanUtils()
                for (list in model.baZiListOnSiZhu) {
                    val siZhuTianGan = list.tianGan
                    val siZhuDiZhi = list.diZhi
                    val result =
                        SiZhuLiuTongRelationsUtils.zhengZhu(siZhuTianGan, siZhuDiZhi)
                    if (result.isNotEmpty()) {
                        sb.append(siZhuTianGan)
                        sb.append(siZhuDiZhi)
                        sb.append(result)
                        sb.append(",")
                    }
                }
                requireView().findViewById<TextView>(R.id.tvZhengZhu)?.text =
                    sb.create().removeSuffix(",").ifEmpty { defStr }
                // Both adapters get the same maxima from maxCangGanValue() and maxShenShaValue()
                // as their line counts.
                mAdapter1.lineCount = model.maxCangGanValue()

                mAdapter1.onPlaceholder(model.maxShenShaValue())
                mAdapter2.setFuXingLineCount(model.maxCangGanValue())
                mAdapter2.setShenShaLineCount(model.maxShenShaValue())

                // The header row plus the model's rows form one list instance that is shared by
                // both grid adapters.
                val listStick =
                    ArrayList<BaZiListOnSiZhuModel>()
                listStick.add(createHeaderModel())
                listStick.addAll(model.baZiListOnSiZhu)
                mAdapter1.setList(listStick)
                mAdapter2.setList(listStick)
            }

        }
        initClickListeners()
    }


    /**
     * The check is posted to tvIntelligentSiZhu's message queue, so it runs after the current
     * main-thread work. It does nothing unless funcName was set on a VIP click.
     */
    override fun onViewReady() {
        super.onViewReady()
        requireView().findViewById<TextView>(R.id.tvIntelligentSiZhu).post {
            if (funcName == "funcIntelligentSiZhu") {
                IntelligentSiZhuTabActivity.start(mContext)
            }else if (funcName == "funcGeJu") {
                // An empty or missing "key_id" starts the GeJu screen from mModel.solarTime;
                // otherwise it starts from the case id.
                val caseId = this.arguments?.getString("key_id")?:""
                if (TextUtils.isEmpty(caseId)) {
                    // Defaults to true when the argument or the whole bundle is missing.
                    val isSplitZiShi = this.arguments?.getBoolean("key_is_split_zi_shi", true)?:true
                    CSGeJuDetailActivity.start(
                        mContext, mModel.solarTime,isSplitZiShi
                    )
                }else {
                    CSGeJuDetailActivity.startWithId(
                        mContext, caseId
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_middle_info
    }

    companion object Factory {
        /**
         * All values go into the argument bundle read elsewhere in this class. The default empty
         * baZiCelebrityId sends the GeJu launch down the solarTime path.
         */
        fun newInstance(name: String, sex: String, baZiCelebrityId: String = "", isSplitZiShi: Boolean): CoreFragment {
            val args = Bundle()

            args.putString("key_name", name)
            args.putString("key_sex", sex)
            args.putString("key_id", baZiCelebrityId)
            args.putBoolean("key_is_split_zi_shi", isSplitZiShi)

            val fragment = CSMiddleInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
