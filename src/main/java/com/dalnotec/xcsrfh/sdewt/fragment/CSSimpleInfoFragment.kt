/*
 * Shows a saved chart's summary: a five-tag strip chosen by mModel.baZi.diZhiMonth, a card built
 * from the year pillar and the lunar month, day and hour, five animated element bars that switch
 * across three tabs, and four opinion fields that can carry user notes. initWidgets reads the
 * model as JSON from shared preferences on an IO coroutine, then on the main thread assigns mModel
 * and fills each section, so mModel must be set before any section method runs. Note edits arrive
 * as an EventBus event, are written into mModel, saved again under the same preference key and
 * redrawn. Each tappable view gets its own listener class that drops repeat taps within 400 ms and
 * opens a dialog or web page.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.core.CoreFragment
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.data.DeLingUtils
import com.dalnotec.xcsrfh.sdewt.view.FuncTipsVipView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.utils.GsonUtil
import android.widget.Checkable
import com.dalnotec.xcsrfh.sdewt.activity.WebActivity
import com.dalnotec.xcsrfh.sdewt.dialog.ComposingDescInputDialog
import com.dalnotec.xcsrfh.sdewt.dialog.HtmlParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.dialog.WuXingCustomizeDialog
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime

/**
 * SetTextI18n is suppressed because several labels are built by concatenation, such as a number, a
 * percent sign or unit, and a name.
 */
@SuppressLint("SetTextI18n")
class CSSimpleInfoFragment: BaseFragment() {
    companion object {
        /**
         * Puts name and sex into the arguments under key_name and key_sex and returns the fragment
         * typed as CoreFragment.
         */
        fun newInstance(name:String, sex: String): CoreFragment {
            val fragment = CSSimpleInfoFragment()
            val bundle = Bundle()
            bundle.putString("key_name",name)
            bundle.putString("key_sex",sex)
            fragment.arguments=bundle
            return fragment
        }
    }
    /**
     * Chart data read by every section and listener; it is lateinit, so any read before
     * initWidgets' coroutine or setModel assigns it throws UninitializedPropertyAccessException.
     */
    internal lateinit var mModel: CSBasicModel
    /**
     * Last animator started for each bar, kept so the next tab switch can pause it before starting
     * a new one.
     */
    private var mGoldAnimator: ObjectAnimator? = null
    private var mWoodAnimator: ObjectAnimator? = null
    private var mWaterAnimator: ObjectAnimator? = null
    private var mFireAnimator: ObjectAnimator? = null
    private var mEarthAnimator: ObjectAnimator? = null
    /**
     * Multiplier between data values and bar progress: a count of 3 becomes progress 3000, which
     * gives the animator 1000 integer steps per unit instead of one.
     */
    private val progressScale=1000;
    /**
     * Length of each bar animation in milliseconds.
     */
    private val animDuration=800L;

    /**
     * Looks up a string for the model's diZhiMonth, splits it on the full-width '；', and puts the
     * first five segments into tvDeLing1 to tvDeLing5 in order, so the string must hold at least
     * five segments.
     */
    private fun showDeLing() {
        val deLing = DeLingUtils.getDeLing(mModel.baZi.diZhiMonth);
        val datas = deLing.split("；");
        if (datas.isEmpty()) {
            view?.findViewById<View>(R.id.viewDeLing)?.visibility = View.GONE
            return;
        }
        view?.findViewById<View>(R.id.viewDeLing)?.visibility = View.VISIBLE
        styleDeLingTag(view?.findViewById<TextView>(R.id.tvDeLing1), datas[0])
        styleDeLingTag(view?.findViewById<TextView>(R.id.tvDeLing2), datas[1])
        styleDeLingTag(view?.findViewById<TextView>(R.id.tvDeLing3), datas[2])
        styleDeLingTag(view?.findViewById<TextView>(R.id.tvDeLing4), datas[3])
        styleDeLingTag(view?.findViewById<TextView>(R.id.tvDeLing5), datas[4])
    }
    /**
     * Sets the tag text and gives the tag a white background with black444 text; a null view is
     * skipped through the safe calls.
     */
    private fun styleDeLingTag(tv: TextView?, text: String) {
        tv ?.text = text
        tv ?.setBackgroundColor(ContextCompat.getColor(mContext, com.loepalzo.dieji.R.color.white))
        tv ?.setTextColor(ContextCompat.getColor(mContext, com.loepalzo.dieji.R.color.black444))
    }
    /**
     * Hides viewGuZhong when the year stem or branch, lunar month, day or hour is empty, or when
     * the lunar month is '*', because all of these feed the lookup. Otherwise it asks DeLingUtils
     * for a result map and shows the map's zhong and desc entries.
     */
    private fun refreshChengGu() {
        val detailModel = mModel.baZi;
        if (
            TextUtils.isEmpty(detailModel.tianGanYear)
            || TextUtils.isEmpty(detailModel.diZhiYear)
            || TextUtils.isEmpty(detailModel.nongLiMonth)
            || TextUtils.equals(detailModel.nongLiMonth, "*")
            || TextUtils.isEmpty(detailModel.nongLiDay)
            || TextUtils.isEmpty(detailModel.nongLiHour)
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.viewGuZhong).visibility = View.GONE
            return
        }
        // Stem and branch are joined into one string, which is the year key passed to the lookup.
        val yearGanZhi = detailModel.tianGanYear + detailModel.diZhiYear;
        val chengGuInfo =
            DeLingUtils.getChengGuInfo(
                yearGanZhi,
                detailModel.nongLiMonth,
                detailModel.nongLiDay,
                detailModel.nongLiHour,
                true
            )
        // A missing zhong or desc entry is concatenated as the text "null" instead of throwing.
        requireView().findViewById<TextView>(R.id.tvChengGuContent) ?.let {
            it.text = "重量  " + chengGuInfo["zhong"] + "\n" + chengGuInfo["desc"]
        }
        // Even with complete data, the card shows only while FuncSwitchUtils.isShowGuZhong() is
        // true.
        requireView().findViewById<ConstraintLayout>(R.id.viewGuZhong).visibility = if (FuncSwitchUtils.isShowGuZhong()) View.VISIBLE else View.GONE
    }
    /**
     * Wires each tappable view to its listener class with a 400 ms repeat-tap window; the
     * listeners read mModel only at tap time.
     */
    private fun bindClickListeners() {
        val tvSearch28Star = requireView().findViewById<TextView>(R.id.tvSearch28Star)
        // Adds underline and anti-aliasing to the existing paint flags with a bitwise or, so any
        // flags set by the layout are kept and the search label reads as a link.
        tvSearch28Star.paintFlags = tvSearch28Star.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tvSearch28Star.setOnClickListener(OpenWebPageClickListener(tvSearch28Star, 400, this))

        val tvSearch64 = requireView().findViewById<TextView>(R.id.tvSearch64)
        tvSearch64.paintFlags = tvSearch64.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        tvSearch64.setOnClickListener(OpenWebPageAltClickListener(tvSearch64, 400, this))

        val tvZodiac = requireView().findViewById<TextView>(R.id.tvZodiac)
        tvZodiac.setOnClickListener(AnimalParaphraseClickListener(tvZodiac, 400, this))

        val tvRunYueDesc = requireView().findViewById<TextView>(R.id.tvRunYueDesc)
        tvRunYueDesc.setOnClickListener(LeapMonthParaphraseClickListener(tvRunYueDesc, 400, this))

        // Both listener arguments are ignored, so every toggle re-runs refreshChengGu.
        requireView().findViewById<SwitchCompat>(R.id.switchRunYue).setOnCheckedChangeListener { _, _ -> refreshChengGu() }

        val tvTitleWuxing = requireView().findViewById<TextView>(R.id.tv_title_wuxing)
        tvTitleWuxing.setOnClickListener(WuXingSystemParaphraseClickListener(tvTitleWuxing, 400, this))

        val iconTipWuXing = requireView().findViewById<ImageView>(R.id.icon_tip_wu_xing)
        iconTipWuXing.setOnClickListener(WuXingSystemImageClickListener(iconTipWuXing, 400, this))

        val tvShuaiWangValue = requireView().findViewById<TextView>(R.id.tvShuaiWangValue)
        tvShuaiWangValue.setOnClickListener(WangSuaiClickListener(tvShuaiWangValue, 400, this))

        val tvGeJuValue = requireView().findViewById<TextView>(R.id.tvGeJuValue)
        tvGeJuValue.setOnClickListener(GeJuClickListener(tvGeJuValue, 400, this))

        val tvXiValue = requireView().findViewById<TextView>(R.id.tvXiValue)
        tvXiValue.setOnClickListener(XiClickListener(tvXiValue, 400, this))

        val tvJiValue = requireView().findViewById<TextView>(R.id.tvJiValue)
        tvJiValue.setOnClickListener(JiOpinionClickListener(tvJiValue, 400, this))

        val iconComposingDesc = requireView().findViewById<QMUIAlphaImageButton>(R.id.icon_composing_desc)
        iconComposingDesc.setOnClickListener(CaseRemarkClickListener(iconComposingDesc, 400, this))
    }
    /**
     * Redraws the five bars for a tab. Index 0 shows percentages on a 0–100 scale, 1 shows counts
     * on a 0–8 scale, and 2 shows counts on a 0–cangGanTotal scale. Each bar animates from its
     * current fill, re-expressed in the new scale, to its value times progressScale.
     */
    private fun animateWuXingBars(index: Int) {
        // Running animators are paused first so they stop writing progress. The ratios below then
        // read a still position, and the paused animators are dropped when the fields are
        // reassigned.
        if (mGoldAnimator != null && mGoldAnimator!!.isRunning) mGoldAnimator!!.pause()
        if (mWoodAnimator != null && mWoodAnimator!!.isRunning) mWoodAnimator!!.pause()
        if (mWaterAnimator != null && mWaterAnimator!!.isRunning) mWaterAnimator!!.pause()
        if (mFireAnimator != null && mFireAnimator!!.isRunning) mFireAnimator!!.pause()
        if (mEarthAnimator != null && mEarthAnimator!!.isRunning) mEarthAnimator!!.pause()

        val progressBarGold = requireView().findViewById<ProgressBar>(R.id.progressBarGold)
        val progressBarWood = requireView().findViewById<ProgressBar>(R.id.progressBarWood)
        val progressBarWater = requireView().findViewById<ProgressBar>(R.id.progressBarWater)
        val progressBarFire = requireView().findViewById<ProgressBar>(R.id.progressBarFire)
        val progressBarEarth = requireView().findViewById<ProgressBar>(R.id.progressBarEarth)
        // Records each bar's fill as a fraction of its old max before the max changes; -1 marks a
        // bar whose max is not positive.
        val goldRatio = if (progressBarGold.max > 0) progressBarGold.progress.toFloat() / progressBarGold.max else -1f
        val woodRatio = if (progressBarWood.max > 0) progressBarWood.progress.toFloat() / progressBarWood.max else -1f
        val waterRatio = if (progressBarWater.max > 0) progressBarWater.progress.toFloat() / progressBarWater.max else -1f
        val fireRatio = if (progressBarFire.max > 0) progressBarFire.progress.toFloat() / progressBarFire.max else -1f
        val earthRatio = if (progressBarEarth.max > 0) progressBarEarth.progress.toFloat() / progressBarEarth.max else -1f
        // Target values per bar. They stay 0 unless the selected tab's branch sets them, so an
        // unmatched index or an exception in tab 2 animates every bar to empty.
        var earthValue = 0
        var goldValue = 0
        var woodValue = 0
        var waterValue = 0
        var fireValue = 0
        val bazi = mModel.baZiOpinion;

        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.text =  bazi.jingEnergy.toString() + "% " + bazi.jingName;
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.text = bazi.muEnergy.toString() + "% "+ bazi.muName;
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.text =bazi.shuiEnergy.toString() + "% "+ bazi.shuiName;
                requireView().findViewById<TextView>(R.id.tvFireValue)?.text = bazi.huoEnergy.toString() + "% "+ bazi.huoName;
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.text = bazi.tuEnergy.toString() + "% "+ bazi.tuName;
                // The scale is 100 units times progressScale, so an energy of 35 targets progress
                // 35000 of 100000.
                progressBarGold.max = progressScale * 100
                progressBarWood.max = progressScale * 100
                progressBarWater.max = progressScale * 100
                progressBarFire.max = progressScale * 100
                progressBarEarth.max = progressScale * 100
                goldValue = bazi.jingEnergy
                woodValue = bazi.muEnergy
                waterValue = bazi.shuiEnergy
                fireValue = bazi.huoEnergy
                earthValue = bazi.tuEnergy
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.text = bazi.jingCount.toString() + "个 "+ bazi.jingName;
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.text = bazi.muCount.toString() + "个 "+ bazi.muName;
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.text =  bazi.shuiCount.toString() + "个 "+ bazi.shuiName;
                requireView().findViewById<TextView>(R.id.tvFireValue)?.text = bazi.huoCount.toString() + "个 "+ bazi.huoName;
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.text = bazi.tuCount.toString() + "个 "+ bazi.tuName;
                // Counts are drawn against 8 units, so a count of 3 targets progress 3000 of 8000.
                progressBarGold.max = progressScale * 8
                progressBarWood.max = progressScale * 8
                progressBarWater.max = progressScale * 8
                progressBarFire.max = progressScale * 8
                progressBarEarth.max =progressScale * 8
                goldValue = bazi.jingCount
                woodValue = bazi.muCount
                waterValue = bazi.shuiCount
                fireValue = bazi.huoCount
                earthValue = bazi.tuCount
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tvGoldValue)?.text = bazi.jingCangGanCount.toString() + "个 "+ bazi.jingName;
                requireView().findViewById<TextView>(R.id.tvWoodValue)?.text = bazi.muCangGanCount.toString() + "个 "+ bazi.muName;
                requireView().findViewById<TextView>(R.id.tvWaterValue)?.text =  bazi.shuiCangGanCount.toString() + "个 "+ bazi.shuiName;
                requireView().findViewById<TextView>(R.id.tvFireValue)?.text = bazi.huoCangGanCount.toString() + "个 "+ bazi.huoName;
                requireView().findViewById<TextView>(R.id.tvEarthValue)?.text =  bazi.tuCangGanCount.toString() + "个 "+ bazi.tuName;
                // This scale comes from the model's cangGanTotal. If anything here throws, the
                // stack trace is printed and any max already set before the failure stays in
                // place.
                try {
                    progressBarGold.max = bazi.cangGanTotal * progressScale
                    progressBarWood.max = bazi.cangGanTotal * progressScale
                    progressBarWater.max = bazi.cangGanTotal * progressScale
                    progressBarFire.max = bazi.cangGanTotal * progressScale
                    progressBarEarth.max = bazi.cangGanTotal *progressScale
                    goldValue =  bazi.jingCangGanCount
                    woodValue =  bazi.muCangGanCount
                    waterValue =  bazi.shuiCangGanCount
                    fireValue =  bazi.huoCangGanCount
                    earthValue =  bazi.tuCangGanCount
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Converts the saved fraction to the new scale. Leaving tab 0 at 35000/100000 (0.35) for
        // tab 1 gives a start of 0.35 × 8000 = 2800. A bar flagged -1 starts full at its new max.
        val woodFrom = if (woodRatio < 0.0f) progressBarWood.max else (woodRatio * progressBarWood.max).toInt()
        val goldFrom = if (goldRatio < 0.0f) progressBarGold.max else (goldRatio * progressBarGold.max).toInt()
        val waterFrom = if (waterRatio < 0.0f) progressBarWater.max else (waterRatio * progressBarWater.max).toInt()
        val fireFrom = if (fireRatio < 0.0f) progressBarFire.max else (fireRatio * progressBarFire.max).toInt()
        val earthFrom = if (earthRatio < 0.0f) progressBarEarth.max else (earthRatio * progressBarEarth.max).toInt()
        // ObjectAnimator drives ProgressBar.setProgress through the "progress" property name, and
        // ProgressBar clamps any value above max.
        mGoldAnimator = ObjectAnimator.ofInt(progressBarGold, "progress", goldFrom, goldValue * progressScale)
        mGoldAnimator!!.setDuration(animDuration)
        mGoldAnimator!!.start()
        mWoodAnimator = ObjectAnimator.ofInt(progressBarWood, "progress", woodFrom, woodValue * progressScale)
        mWoodAnimator!!.setDuration(animDuration)
        mWoodAnimator!!.start()
        mWaterAnimator = ObjectAnimator.ofInt(progressBarWater, "progress", waterFrom, waterValue * progressScale)
        mWaterAnimator!!.setDuration(animDuration)
        mWaterAnimator!!.start()
        mFireAnimator = ObjectAnimator.ofInt(progressBarFire, "progress", fireFrom, fireValue * progressScale)
        mFireAnimator!!.setDuration(animDuration)
        mFireAnimator!!.start()
        mEarthAnimator = ObjectAnimator.ofInt(progressBarEarth, "progress", earthFrom, earthValue * progressScale)
        mEarthAnimator!!.setDuration(animDuration)
        mEarthAnimator!!.start()
    }
    /**
     * Gives the segment tab its three labels and sends each selection's index to
     * animateWuXingBars; reselecting the current tab does nothing. initWidgets draws tab 0 itself
     * right after this call.
     */
    private fun setupWuXingTabs() {
        val tabLayoutWuXing = requireView().findViewById<SegmentTabLayout>(R.id.tabLayoutWuXing)
        tabLayoutWuXing.setTabData(arrayOf("五行能量", "五行个数", "藏干数"))
        tabLayoutWuXing.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(index: Int) { animateWuXingBars(index) }
            override fun onTabReselect(index: Int) {}
        })
    }
    /**
     * Runs on the main thread for each UserEvent and does nothing once the view is gone. For a
     * logged-in user it shows viewVipUnlock in TYPE_VERSION_TIP mode when
     * FuncSwitchUtils.isShowFunc() is false, and hides it otherwise. When no user is logged in,
     * the view is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        if (view == null) return
        if(UserManager.getInstance().isLogin()) {
            if (!FuncSwitchUtils.isShowFunc()) {
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).visibility = View.VISIBLE
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).setDialogType(requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).TYPE_VERSION_TIP)
                return
            }
            if (!UserManager.getInstance().isLogin()) {
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).visibility = View.VISIBLE
                requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).setDialogType(requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).TYPE_VIP_TIP)
                return
            }
            requireView().findViewById<FuncTipsVipView>(R.id.viewVipUnlock).visibility = View.GONE
        }
    }
    /**
     * Shows or hides the 28-star and 64-trigram rows together according to
     * App.isShowStarAndTrigram, starts loading the model, and binds the listeners.
     */
    override fun initWidgets() {
        if (App.getInstance().isShowStarAndTrigram()) {
            requireView().findViewById<LinearLayout>(R.id.view28Star).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.view64Trigram).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.view28Star).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.view64Trigram).visibility = View.GONE
        }
        // Preferences are read and parsed off the main thread. The view work then runs on Main in
        // a fixed order: mModel first, since every step reads it, and the tabs before the tab-0
        // bar animation.
        lifecycleScope.launch(Dispatchers.IO) {
            val json = SpHelper(mContext, "sp_name_cs_detail_data").getString("key_composing_stick_model", "")
            val model = Gson().fromJson(json, CSBasicModel::class.java)
            withContext(Dispatchers.Main) {
                mModel = model
                showDeLing()
                refreshChengGu()
                setupWuXingTabs()
                animateWuXingBars(0)
            }
        }
        // Runs right after the coroutine is launched, without waiting for it, so the listeners
        // exist before mModel is loaded.
        bindClickListeners()
    }

    /**
     * When the fragment becomes visible, and only once mModel is set, fills the four opinion
     * fields. Each field shows the user's note when it is non-empty and the computed value
     * otherwise.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible && ::mModel.isInitialized) {
            val model = mModel.baZiOpinion
            Log.d("tvShuaiWangValue1", "onEvent: ${model.noteWangSuai}")
            view?.findViewById<TextView>(R.id.tvShuaiWangValue)?.text = if (model.noteWangSuai.isNullOrEmpty()) model.wangSuai else model.noteWangSuai
            view?.findViewById<TextView>(R.id.tvGeJuValue)?.text = if (model.noteGeJu.isNullOrEmpty()) model.geJu else model.noteGeJu
            view?.findViewById<TextView>(R.id.tvXiValue)?.text = if (model.noteXi.isNullOrEmpty()) model.xi else model.noteXi
            view?.findViewById<TextView>(R.id.tvJiValue)?.text = if (model.noteJi.isNullOrEmpty()) model.ji else model.noteJi
        }
    }
    /**
     * Handles note edits posted as tag 100012 with a map from field index to text: 0 wangSuai, 1
     * geJu, 2 xi, 3 ji. These are the same indices the edit dialogs are opened with. Other keys
     * are ignored, and an empty map returns at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusBean) {
        if (event.tag == 100012 && event.data is HashMap<*, *>) {
            // The cast is unchecked; keys are matched against Int literals, so a map keyed by
            // another type matches no branch.
            val hashMap = event.data as HashMap<Int, String>
            if (hashMap.keys.isEmpty()) return
            for (key in hashMap.keys) {
                // A null value becomes an empty note, so the field falls back to its computed
                // value.
                val value = hashMap[key] ?: ""
                when (key) {
                    0 -> {
                        mModel.baZiOpinion.noteWangSuai = value
                        // Each matched key writes the whole model as JSON under the preference key
                        // that initWidgets and initData read, so a map with three keys saves three
                        // times.
                        val helper = SpHelper(mContext, "sp_name_cs_detail_data")
                        helper.putString("key_composing_stick_model", GsonUtil.toJson(mModel))
                        // The view can be null once it is gone; the model is saved regardless.
                        view?.findViewById<TextView>(R.id.tvShuaiWangValue)?.let { tv ->
                            tv.text = if (mModel.baZiOpinion.noteWangSuai.isNullOrEmpty()) mModel.baZiOpinion.wangSuai else mModel.baZiOpinion.noteWangSuai
                        }
                    }
                    1 -> {
                        mModel.baZiOpinion.noteGeJu = value
                        val helper = SpHelper(mContext, "sp_name_cs_detail_data")
                        helper.putString("key_composing_stick_model", GsonUtil.toJson(mModel))
                        view?.findViewById<TextView>(R.id.tvGeJuValue)?.let { tv ->
                            tv.text = if (mModel.baZiOpinion.noteGeJu.isNullOrEmpty()) mModel.baZiOpinion.geJu else mModel.baZiOpinion.noteGeJu
                        }
                    }
                    2 -> {
                        mModel.baZiOpinion.noteXi = value
                        val helper = SpHelper(mContext, "sp_name_cs_detail_data")
                        helper.putString("key_composing_stick_model", GsonUtil.toJson(mModel))
                        view?.findViewById<TextView>(R.id.tvXiValue)?.let { tv ->
                            tv.text = if (mModel.baZiOpinion.noteXi.isNullOrEmpty()) mModel.baZiOpinion.xi else mModel.baZiOpinion.noteXi
                        }
                    }
                    3 -> {
                        mModel.baZiOpinion.noteJi = value
                        val helper = SpHelper(mContext, "sp_name_cs_detail_data")
                        helper.putString("key_composing_stick_model", GsonUtil.toJson(mModel))
                        view?.findViewById<TextView>(R.id.tvJiValue)?.let { tv ->
                            tv.text = if (mModel.baZiOpinion.noteJi.isNullOrEmpty()) mModel.baZiOpinion.ji else mModel.baZiOpinion.noteJi
                        }
                    }
                }
            }
        }
    }
    /**
     * The layout resource for this fragment comes from a different package's R class.
     */
    override fun getLayoutId(): Int {
        return com.loepalzo.dieji.R.layout.fragment_simple_info
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Internal bridges that let code in the same module set the model and call private or
     * protected members directly; each one forwards without added logic.
     */
    internal fun setModel(model: CSBasicModel) { mModel = model }
    internal fun callInitData() = initData()
    /**
     * Refreshes the four opinion fields by calling onVisibilityChanged as if the fragment had just
     * been shown.
     */
    internal fun callRefreshWangSuai() = onVisibilityChanged(true)
    internal fun callShowErrorTip(tv: TextView?, msg: String) = showErrorTip(tv, msg)
    internal fun callShowSuccessTip(tv: TextView?, msg: String) = showSuccessTip(tv, msg)
    internal fun callSetupWuXingTabs() = setupWuXingTabs()
    internal fun callAnimateWuXingBars(index: Int) = animateWuXingBars(index)
    internal fun callShowDeLing() = showDeLing()
    internal fun callRefreshChengGu() = refreshChengGu()
    /**
     * Looks up a view in the current layout, or returns null when there is no view.
     */
    internal fun findCachedViewById(id: Int): View? = view?.findViewById(id)
    /**
     * Parses the same stored JSON synchronously on the calling thread and hands the result to
     * fillSimpleInfo.
     */
    override fun initData() {
        fillSimpleInfo(Gson().fromJson(SpHelper(mContext, "sp_name_cs_detail_data").getString("key_composing_stick_model", ""), CSBasicModel::class.java))
    }

    /**
     * Opens the HTML explanation dialog titled with the model's animal, showing
     * AlmanacUtil.lunarBirthHtml.
     */
    private class AnimalParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Ignores repeated clicks within the interval, except on checkable views
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                // The timestamp is stored on the tapped view itself, so each view keeps its own
                // window. With interval 400, a tap at 1000 ms followed by one at 1300 ms is
                // dropped.
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,fragment.mModel.animal,AlmanacUtil.lunarBirthHtml).show()
            }
        }
    }

    /**
     * Opens the leap-month explanation with AlmanacUtil.calcRuleHtml, under the same repeat-tap
     * rule.
     */
    private class LeapMonthParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"闰月",AlmanacUtil.calcRuleHtml).show()
            }
        }
    }

    /**
     * Opens WuXingCustomizeDialog as type 0 with the computed wangSuai and its current note, but
     * only when isSaveCase is 1. For other cases the tap is still accepted and resets the window,
     * but nothing is shown.
     */
    private class WangSuaiClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 0,model.baZiOpinion.wangSuai, model.baZiOpinion.noteWangSuai, WangSuaiChangeListener(fragment)).show()
                }
            }
        }
    }

    /**
     * Follows the same flow for geJu with dialog type 1.
     */
    private class GeJuClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 1,model.baZiOpinion.geJu, model.baZiOpinion.noteGeJu, GeJuConfirmAction(fragment)).show()
                }
            }
        }
    }

    /**
     * Follows the same flow for xi with dialog type 2.
     */
    private class XiClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 2,model.baZiOpinion.xi, model.baZiOpinion.noteXi, XiChangeListener(fragment)).show()
                }
            }
        }
    }

    /**
     * Follows the same flow for ji with dialog type 3.
     */
    private class JiOpinionClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                val model = fragment.mModel
                if (model.isSaveCase == 1) {
                    WuXingCustomizeDialog(fragment.mContext, 3,model.baZiOpinion.ji, model.baZiOpinion.noteJi, JiChangeListener(fragment)).show()
                }
            }
        }
    }

    /**
     * Opens the case remark input with the activity rather than the context, passing the case id,
     * name and remark; a null or empty remark is passed as an empty string.
     */
    private class CaseRemarkClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                ComposingDescInputDialog(fragment.mActivity,fragment.mModel.baZiUserCase.id,fragment.mModel.baZiUserCase.caseName,if (fragment.mModel.baZiUserCase.caseRemark.isNullOrEmpty()) "" else fragment.mModel.baZiUserCase.caseRemark,
                        CaseRemarkChangeListener(fragment)).show()
            }
        }
    }

    /**
     * Starts WebActivity with 0 from the 28-star link.
     */
    private class OpenWebPageClickListener(private val clickView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickView.lastClickTime > interval || clickView is Checkable) {
                clickView.lastClickTime = currentTimeMillis
                WebActivity.start(fragment.mContext, 0)
            }
        }
    }

    /**
     * Starts WebActivity with 1 from the 64-trigram link.
     */
    private class OpenWebPageAltClickListener(private val clickView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickView.lastClickTime > interval || clickView is Checkable) {
                clickView.lastClickTime = currentTimeMillis
                WebActivity.start(fragment.mContext, 1)
            }
        }
    }

    /**
     * Shows the AlmanacUtil.disclaimerHtml dialog from the section title.
     */
    private class WuXingSystemParaphraseClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"五行智能系统", AlmanacUtil.disclaimerHtml).show()
            }
        }
    }

    /**
     * Shows the same dialog as the title listener, opened from the tip icon.
     */
    private class WuXingSystemImageClickListener(private val clickedView: View, private val interval: Long, private val fragment: CSSimpleInfoFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - clickedView.lastClickTime > interval || clickedView is Checkable) {
                clickedView.lastClickTime = currentTimeMillis
                HtmlParaphraseDialog(fragment.mContext,"五行智能系统",AlmanacUtil.disclaimerHtml).show()
            }
        }
    }
}
