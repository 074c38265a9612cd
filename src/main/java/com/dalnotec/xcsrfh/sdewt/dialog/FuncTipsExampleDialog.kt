/*
 * Fills a vertical list with the example images and dismisses on the close icon. The VIP button is
 * visible only when showVip is set. Tapping it dismisses first and then starts the VIP centre with
 * the dialog's context.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.ImageTipsAdapter
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import kotlinx.android.synthetic.main.dialog_func_tips_example.*

/**
 * Scrollable list of a feature's example images; ids of -1 or less are skipped. With showVip the
 * "开通会员" button is shown and opens the VIP centre.
 */
open class FuncTipsExampleDialog(
    context: Context,
    private val listExampleImg: List<Int>,
    private val showVip: Boolean = false
) : Dialog(context, R.style.CustomDialog) {

    companion object {
        /**
         * Opens the dialog without the VIP button, since showVip keeps its false default.
         */
        fun showDialog(context: Context, listExampleImg: List<Int>) {
            FuncTipsExampleDialog(context, listExampleImg).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_func_tips_example)
        val adapter = ImageTipsAdapter()
        rvExample.layoutManager = LinearLayoutManager(context)
        rvExample.adapter = adapter
        // Only ids above zero are listed, so 0 is dropped as well as negative ids.
        adapter.setList(listExampleImg.filter { it > 0 })
        ivClose.setOnClickListener { dismiss() }
        tvVip.visibility = if (showVip) View.VISIBLE else View.GONE
        tvVip.setOnClickListener {
            dismiss()
            VipCenterActivity.start(context)
        }
    }
}
