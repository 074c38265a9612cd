/*
 * Loads a stored case from shared preferences as JSON, then lets the user edit four choice-based
 * notes and a free-text summary and save them to the server. Parsing runs on an IO coroutine and
 * the views are filled on the main thread. Each of the four labels opens an anchored popup that
 * changes only the label. Save compares the views with mModel, posts a form request, and on
 * success posts an EventBus event that onEvent writes back into mModel and the labels. Anything
 * reading mModel must run after the stored JSON has produced a non-null model.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.widget.Checkable
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.DuanShiSelectDialog
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.view.triggerLastTime
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.fragment_note_duan_shi.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.wrapper.param.RxHttp
import kotlinx.coroutines.launch
import java.util.HashMap

class NoteDuanShiFragment : BaseFragment() {

    /**
     * Assigned only once the stored JSON parses to a non-null model. Otherwise it stays
     * uninitialized, which is why onVisibleChanged and the save handler check isInitialized.
     */
    private lateinit var mModel: CSBasicModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_note_duan_shi
    }

    override fun initKotlinWidget() {
        initListener()

        // The launch is asynchronous, so the listeners set just above can fire before mModel is
        // assigned. Only the view writes are switched to the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val stickModelStr: String = SpHelper(mContext, "sp_name_cs_detail_data").getString("key_composing_stick_model", "")
            val model: CSBasicModel? = Gson().fromJson(stickModelStr, CSBasicModel::class.java)
            withContext(Dispatchers.Main) {
                // A null parse result leaves mModel unassigned, and the tip replaces the content.
                if (model == null) {
                    showLoadingTip("暂无数据")
                    return@withContext
                }
                mModel = model

                // This branch shows the tip but does not return, so the labels and summary below
                // are still filled.
                if (mModel.isSaveCase == 0) {
                    showLoadingTip("未保存的案例不支持此功能")
                }

                tv_sw.text = mModel.baZiOpinion.noteWangSuai
                tv_gj.text = mModel.baZiOpinion.noteGeJu
                tv_xi.text = mModel.baZiOpinion.noteXi
                tv_ji.text = mModel.baZiOpinion.noteJi

                // The summary goes into the editable field, and the save handler compares the
                // field's text against this model value.
                et_extra.setText(mModel.baZiUserCase.noteSummary)
            }
        }
    }

    /**
     * Hiding the fragment drops the text field's focus and closes the keyboard through
     * hideKeyboard.
     */
    override fun onVisibleChanged(isVisible: Boolean) {
        if (!isVisible) {
            hideKeyboard()
        } else {
            // This can be called when the view is not bound, in which case the synthetic view is
            // null, or before a stored model has loaded. Otherwise the labels are refreshed from
            // mModel so that values changed through the event show up.
            if (tv_sw == null || !this::mModel.isInitialized) {
                return
            }
            tv_sw.text = mModel.baZiOpinion.noteWangSuai
            tv_gj.text = mModel.baZiOpinion.noteGeJu
            tv_xi.text = mModel.baZiOpinion.noteXi
            tv_ji.text = mModel.baZiOpinion.noteJi
        }
    }


    private fun showLoadingTip(msg: String) {
        showTip(loadingView, msg)
    }


    private fun initListener() {
        // When the keyboard closes, focus is taken from et_extra. The null check covers callbacks
        // that arrive after the fragment's view is gone.
        QMUIKeyboardHelper.setVisibilityEventListener(mActivity, object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(visible: Boolean, height: Int): Boolean {
                if (et_extra == null) {
                    return false
                }
                if (!visible && et_extra.hasFocus()) {
                    et_extra.clearFocus()
                }
                return false
            }
        })

        // each click handler ignores repeated clicks within 400 ms
        tv_sw.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A click is accepted only if more than 400 ms have passed since triggerLastTime. For
            // example, with the last accepted click at 1000, a click at 1300 (300 ms) is ignored,
            // and one at 1500 (500 ms) is accepted and stores 1500. A Checkable view skips the
            // time test.
            if (currentTimeMillis - tv_sw.triggerLastTime > 400L || tv_sw is Checkable) {
                tv_sw.triggerLastTime = currentTimeMillis
                hideKeyboard()

                // The popup is anchored at the label with the label's width. It receives the
                // current text as the selected value, and the callback writes the choice only to
                // the label, so mModel is unchanged until a save succeeds.
                XPopup.Builder(mActivity)
                    .popupWidth(tv_sw.width)
                    .offsetX(0)
                    .atView(tv_sw)
                    .offsetY(0)
                    .hasShadowBg(false)
                    .borderRadius(resources.getDimensionPixelSize(R.dimen.dp_4))
                    .isDestroyOnDismiss(true)
                    .asCustom(DuanShiSelectDialog(mActivity, strengthLevels, tv_sw.text.toString()) {
                        tv_sw.text = it
                    })
                    .show()
            }
        }

        tv_gj.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_gj.triggerLastTime > 400L || tv_gj is Checkable) {
                tv_gj.triggerLastTime = currentTimeMillis
                hideKeyboard()

                // The popup works the same way, using the patterns list.
                XPopup.Builder(mActivity)
                    .popupWidth(tv_gj.width)
                    .offsetX(0)
                    .atView(tv_gj)
                    .offsetY(0)
                    .hasShadowBg(false)
                    .borderRadius(resources.getDimensionPixelSize(R.dimen.dp_4))
                    .isDestroyOnDismiss(true)
                    .asCustom(DuanShiSelectDialog(mActivity, patterns, tv_gj.text.toString()) {
                        tv_gj.text = it
                    })
                    .show()
            }
        }

        tv_xi.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_xi.triggerLastTime > 400L || tv_xi is Checkable) {
                tv_xi.triggerLastTime = currentTimeMillis
                hideKeyboard()

                // tv_xi and tv_ji both offer the elements list.
                XPopup.Builder(mActivity)
                    .popupWidth(tv_xi.width)
                    .offsetX(0)
                    .atView(tv_xi)
                    .offsetY(0)
                    .hasShadowBg(false)
                    .borderRadius(resources.getDimensionPixelSize(R.dimen.dp_4))
                    .isDestroyOnDismiss(true)
                    .asCustom(DuanShiSelectDialog(mActivity, elements, tv_xi.text.toString()) {
                        tv_xi.text = it
                    })
                    .show()
            }
        }

        tv_ji.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tv_ji.triggerLastTime > 400L || tv_ji is Checkable) {
                tv_ji.triggerLastTime = currentTimeMillis
                hideKeyboard()

                XPopup.Builder(mActivity)
                    .popupWidth(tv_ji.width)
                    .offsetX(0)
                    .atView(tv_ji)
                    .offsetY(0)
                    .hasShadowBg(false)
                    .borderRadius(resources.getDimensionPixelSize(R.dimen.dp_4))
                    .isDestroyOnDismiss(true)
                    .asCustom(DuanShiSelectDialog(mActivity, elements, tv_ji.text.toString()) {
                        tv_ji.text = it
                    })
                    .show()
            }
        }

        btn_save.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btn_save.triggerLastTime > 400L || btn_save is Checkable) {
                btn_save.triggerLastTime = currentTimeMillis
                hideKeyboard()
                // With no stored case there is nothing to save to ("暂无数据" was shown).
                if (!this::mModel.isInitialized) return@setOnClickListener

                // Saving is skipped only when all five view values equal the model's. A change in
                // any single one lets the request go out.
                if (tv_sw.text.toString() == mModel.baZiOpinion.noteWangSuai &&
                        tv_gj.text.toString() == mModel.baZiOpinion.noteGeJu &&
                        tv_xi.text.toString() == mModel.baZiOpinion.noteXi &&
                        tv_ji.text.toString() == mModel.baZiOpinion.noteJi &&
                        et_extra.text.toString() == mModel.baZiUserCase.noteSummary) {
                    showWarningTip(btn_save, "暂无修改，无需保存")
                    return@setOnClickListener
                }

                // The loading view is dismissed in both the success and the error consumer.
                showLoading("保存中...")
                // The note fields are taken from the current views, while the case id comes from
                // mModel.baZiUserCase.
                RxHttp.postForm("api/baZi/saveCaseNote")
                    .add("appid", "YOUR_APP_ID")
                    .add("userId", UserManager.getInstance().userId)
                    .add("caseId", mModel.baZiUserCase.id)
                    .add("noteShuaiwang", tv_sw.text.toString())
                    .add("noteGeju", tv_gj.text.toString())
                    .add("noteXi", tv_xi.text.toString())
                    .add("noteJi", tv_ji.text.toString())
                    .add("noteSummary", et_extra.text.toString())
                    .asClass(CSBasicResp::class.java)
                    .to(RxLife.to(this@NoteDuanShiFragment))
                    .subscribe(Consumer { resp: CSBasicResp? ->
                        dismissLoading()
                        // Only code 200 counts as success. Any other code goes to the error tip
                        // with the server message.
                        if (resp!!.code == 200) {
                            showSuccessTip(btn_save, "保存成功")
                            // Only the summary is written into mModel here. The four notes reach
                            // mModel through the event below and onEvent, and until then the
                            // unchanged check still compares against the old notes.
                            mModel.baZiUserCase.noteSummary = et_extra.text.toString()
                            // Keys 0 to 3 must match the when branches in onEvent.
                            val map = HashMap<Int, String>()
                            map[0] = tv_sw.text.toString()
                            map[1] = tv_gj.text.toString()
                            map[2] = tv_xi.text.toString()
                            map[3] = tv_ji.text.toString()

                            // This tag is the only one onEvent handles.
                            EventBus.getDefault().post(EventBusBean(100012, map))
                        } else {
                            // A null or empty msg gives "保存失败！". A msg of "x" gives "保存失败：x".
                            showErrorTip(btn_save, "保存失败" + if (resp.msg.isNullOrEmpty()) "！" else "：" + resp.msg)
                        }
                    }, Consumer { dismissLoading(); showErrorTip(btn_save, "保存失败") })
            }
        }
    }

    /**
     * Returns early when the view is gone. Focus is cleared first, and the keyboard is hidden only
     * when QMUIKeyboardHelper reports it as visible.
     */
    private fun hideKeyboard() {
        if (et_extra == null) {
            return
        }
        if (et_extra.hasFocus()) {
            et_extra.clearFocus()
        }
        if (QMUIKeyboardHelper.isKeyboardVisible(mActivity)) {
            QMUIKeyboardHelper.hideKeyboard(et_extra)
        }
    }

    /**
     * Handles the event this fragment posts after a successful save, and it also reaches any other
     * registered subscriber. Keys 0 to 3 stand for the sw, gj, xi and ji notes. Each one is
     * written back into mModel and then shown in its label, if the view still exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventBusBean) {
        // Events with any other tag are ignored.
        if (event.tag == 100012) {
            if (event.data == null || event.data !is HashMap<*, *>) {
                return
            }
            // The cast is unchecked, so keys are assumed to be Int and values String.
            var noteMap = event.data as HashMap<Int, String>
            if (noteMap.keys.isEmpty()) {
                return
            }
            // Keys outside 0 to 3 match no branch and are skipped. A null value is stored as "".
            for (key in noteMap.keys) {
                when (key) {
                    0 -> {
                        mModel.baZiOpinion.noteWangSuai = noteMap[key] ?: ""
                        // The safe call skips the label when the view is no longer bound, but
                        // mModel is still updated.
                        tv_sw?.text = mModel.baZiOpinion.noteWangSuai
                    }
                    1 -> {
                        mModel.baZiOpinion.noteGeJu = noteMap[key] ?: ""
                        tv_gj?.text = mModel.baZiOpinion.noteGeJu
                    }
                    2 -> {
                        mModel.baZiOpinion.noteXi = noteMap[key] ?: ""
                        tv_xi?.text = mModel.baZiOpinion.noteXi
                    }
                    3 -> {
                        mModel.baZiOpinion.noteJi = noteMap[key] ?: ""
                        tv_ji?.text = mModel.baZiOpinion.noteJi
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * These are the choice lists for the popups. They are shared by every instance of the
     * fragment.
     */
    companion object {
        val strengthLevels = listOf("身旺", "偏旺", "平和", "偏弱", "身弱", "从强", "从弱", "假从强", "假从弱", "未知")
        val patterns = listOf("建禄格", "劫财格", "食神格", "伤官格", "正财格", "偏财格", "正印格", "偏印格", "正官格", "七杀格", "曲直格", "炎上格", "稼穑格", "从革格", "润下格", "从儿格", "从财格", "从杀格", "从强格", "从弱格")
        val elements = listOf("金", "木", "水", "火", "土")
    }
}
