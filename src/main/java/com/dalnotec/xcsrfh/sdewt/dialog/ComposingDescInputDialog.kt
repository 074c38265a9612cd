/*
 * A bottom sheet for editing one case's remark. It shows caseName and caseRemark, and on confirm
 * it posts the edited text to the saveCaseRemark endpoint. Close and confirm taps are debounced at
 * 400 ms and hide the soft keyboard before acting. If the text still equals caseRemark, confirm
 * only shows a tip. Otherwise it shows the loading indicator, sends the form and hides the
 * indicator on both success and failure. mContext must be a BaseActivity, because every tip,
 * loading and error call casts to it.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Activity
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import rxhttp.wrapper.param.RxHttp

class ComposingDescInputDialog(
    val mContext: Activity,
    val id: Long,
    val caseName: String,
    val caseRemark: String,
    val onCallback: (String) -> Unit
) : BaseBottomSheetDialog(mContext) {

    /** onCallback as a named type: invoke hands the saved remark to callback. */
    interface ConfirmAction : (String) -> Unit {
        fun callback(remark: String?)

        /**
         * Because ConfirmAction is itself a (String) -> Unit, an implementation can be passed as
         * onCallback. invoke forwards the non-null remark to callback.
         */
        override fun invoke(remark: String) = callback(remark)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_composing_desc_input
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_name).text = caseName
        findViewById<EditText>(R.id.et_desc).setText(caseRemark)

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener {
            // 400ms 内的重复点击忽略
            val currentTimeMillis = System.currentTimeMillis()
            // A tap within 400 ms of the last accepted tap, such as one at 350 ms, is dropped and
            // does not move the timestamp. Views that implement Checkable skip the check.
            if (currentTimeMillis - ivClose.lastClickTime > 400L || ivClose is Checkable) {
                ivClose.lastClickTime = currentTimeMillis
                if (QMUIKeyboardHelper.isKeyboardVisible(mContext)) {
                    QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_desc))
                }
                dismiss()
            }
        }

        QMUIKeyboardHelper.setVisibilityEventListener(
            mContext,
            object : QMUIKeyboardHelper.KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean, heightDiff: Int): Boolean {
                    // Clearing focus when the keyboard hides stops the remark field from staying
                    // focused after the user lowers the keyboard.
                    if (!isOpen) { //软键盘隐藏
                        if (findViewById<EditText>(R.id.et_desc).hasFocus()) {
                            //取消焦点
                            findViewById<EditText>(R.id.et_desc).clearFocus()
                        }
                    }
                    return false
                }
            })

        val btnConfirm = findViewById<QMUIAlphaTextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btnConfirm.lastClickTime > 400L || btnConfirm is Checkable) {
                btnConfirm.lastClickTime = currentTimeMillis
                if (QMUIKeyboardHelper.isKeyboardVisible(mContext)) {
                    QMUIKeyboardHelper.hideKeyboard(findViewById<EditText>(R.id.et_desc))
                }
                // This is an exact string comparison, so adding only spaces still counts as a
                // change and triggers a save.
                if (findViewById<EditText>(R.id.et_desc).text.toString() == caseRemark) {
                    (mContext as BaseActivity).showTip(
                        findViewById<QMUIAlphaTextView>(R.id.btn_confirm),
                        "暂无修改，无需保存"
                    )
                } else {
                    (mContext as BaseActivity).showLoading()
                    // The form carries the app id, the current user id, this dialog's case id and
                    // the field's current text.
                    val param = RxHttp.postForm("api/baZi/saveCaseRemark")
                    param.add("appid", "YOUR_APP_ID")
                    param.add("userId", UserManager.getInstance().userId)
                    param.add("caseId", id)
                    param.add("caseRemark", findViewById<EditText>(R.id.et_desc).text.toString())
                    // RxLife ties the request to the confirm button's lifecycle, so the
                    // subscription is dropped along with that view.
                    param.asClass(CSBasicResp::class.java)
                        .to(RxLife.to(findViewById<QMUIAlphaTextView>(R.id.btn_confirm)))
                        .subscribe({ resp: CSBasicResp ->
                            (mContext as BaseActivity).hideLoading()
                            // Only code 200 counts as success. Any other code keeps the sheet open
                            // and shows the failure text, followed by a colon and msg, or just "！"
                            // when msg is null or empty.
                            if (resp.code == 200) {
                                //保存成功
                                Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show()
                                // The text is read from the field again when the response arrives,
                                // and that value is what onCallback receives.
                                onCallback.invoke(findViewById<EditText>(R.id.et_desc).text.toString())
                                dismiss()
                            } else {
                                (mContext as BaseActivity).showError(
                                    findViewById<QMUIAlphaTextView>(R.id.btn_confirm),
                                    "保存失败" + (if (resp.msg.isNullOrEmpty()) "！" else ("：" + resp.msg))
                                )
                            }
                        }, { _: Throwable ->
                            (mContext as BaseActivity).hideLoading()
                            (mContext as BaseActivity).showError(
                                findViewById<QMUIAlphaTextView>(R.id.btn_confirm),
                                "保存失败！！！"
                            )
                        })
                }
            }
        }
    }

}
