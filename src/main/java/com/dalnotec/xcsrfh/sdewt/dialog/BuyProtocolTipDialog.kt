/*
 * Shows the purchase protocol notice before paying: the protocol name is a clickable span that
 * opens PrivacyActivity with 2, the left button only closes, and the right button closes and then
 * calls doBuy.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.activity.PrivacyActivity
import kotlinx.android.synthetic.main.dialog_buy_protocol_tip.*

/**
 * Asks for agreement to the purchase protocol before paying. Only "同意并购买" calls doBuy.
 */
class BuyProtocolTipDialog(
    context: Context,
    private val mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {

    interface TipListener {
        fun doBuy()
    }

    companion object {
        fun showDialog(context: Context, listener: TipListener?) {
            BuyProtocolTipDialog(context, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_protocol_tip)
        // Touching outside does not close it; the back key still cancels it without calling doBuy.
        setCanceledOnTouchOutside(false)
        val name = "《购买协议》"
        val text = SpannableString("请阅读并同意${name}后再进行购买。")
        // The span range is taken from where the name sits in the text, so it stays right if the
        // wording around it changes.
        val start = text.indexOf(name)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(context, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#ECAB5E")
                ds.isUnderlineText = false
            }
        }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = text
        // LinkMovementMethod is what lets the ClickableSpan receive taps; the transparent
        // highlight hides the flash on tap.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.highlightColor = Color.TRANSPARENT
        tvLeftBtn.setOnClickListener { dismiss() }
        tvRightBtn.setOnClickListener {
            dismiss()
            // The dialog is dismissed before doBuy runs; with a null listener the button only
            // closes it.
            mListener?.doBuy()
        }
    }
}
