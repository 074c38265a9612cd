package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context

/**
 * Example images of a members-only feature, with the button to the VIP centre.
 */
class FuncTipsExampleVipDialog(context: Context, listExampleImg: List<Int>) :
    FuncTipsExampleDialog(context, listExampleImg, true) {

    companion object {
        fun showDialog(context: Context, listExampleImg: List<Int>) {
            FuncTipsExampleVipDialog(context, listExampleImg).show()
        }
    }
}
