/*
 * Binds the title and description once in onCreate. A null title shows as blank, and a null or
 * empty description shows as 暂无更多.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.dialog_noun_paraphrase.*

/**
 * 名词释义: a title and its explanation, closed by the button or a tap outside.
 */
open class NounParaphraseDialog(
    context: Context,
    private val title: String?,
    private val desc: CharSequence?
) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_noun_paraphrase)
        setCanceledOnTouchOutside(true)
        tvTitle.text = title ?: ""
        // Lets a long explanation scroll inside the text view.
        tvContent.movementMethod = ScrollingMovementMethod()
        tvContent.text = if (desc.isNullOrEmpty()) "暂无更多" else desc
        tvConfirm.setOnClickListener { dismiss() }
    }
}
