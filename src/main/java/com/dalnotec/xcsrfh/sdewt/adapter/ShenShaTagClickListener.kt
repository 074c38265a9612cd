/*
 * When a tag is clicked, opens an HtmlParaphraseDialog with the entry's name and explanation in
 * the adapter's context. Clicks within interval milliseconds of the last accepted one on the same
 * target are ignored unless the target is Checkable. The accepted time is stored through
 * ClickUtils.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.dialog.HtmlParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.ShenShaDataModel
import com.dalnotec.xcsrfh.sdewt.util.click.ClickUtils

class ShenShaTagClickListener(
    private val targetView: View,
    private val interval: Long, // 时间间隔（毫秒）
    private val shenShaChildAdapter: ShenShaChildAdapter,
    private val shenShaDataModel: ShenShaDataModel,
) : View.OnClickListener {

    override fun onClick(v: View) {

        val currentTimeMillis = System.currentTimeMillis()
        // With interval 400, a click at 1300 ms after one accepted at 1000 ms is dropped, since
        // 300 is not above 400.
        if (currentTimeMillis - ClickUtils.getLastClickTime(targetView) > interval || targetView is Checkable) {
            ClickUtils.setLastClickTime(targetView, currentTimeMillis)
            targetView as TextView

            HtmlParaphraseDialog(
                shenShaChildAdapter.context,
                shenShaDataModel.shenShaName,
                shenShaDataModel.shenShaParaphrase
            ).show()

        }

    }
}
