/*
 * A download-progress dialog that cannot be cancelled. show() loads an animated GIF from the app
 * assets into the image view with Glide and resets the label. refreshProgress rewrites the label
 * with a percentage; for example, 40 ends the text in "(40)%". It does nothing while the dialog is
 * hidden.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dalnotec.xcsrfh.sdewt.R

class DownloadLoadingDialog(mContext: Context) : Dialog(mContext, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_download_loading)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    fun refreshProgress(progress: Int) {
        if (!isShowing) {
            return
        }
        findViewById<TextView>(R.id.tvLoadingTips).text = "正在下载中……(${progress})%"
    }

    override fun show() {
        super.show()
        Glide.with(context).load("file:///android_asset/gif_loaging_report.gif")
            .into(findViewById(R.id.iv_loading))
        findViewById<TextView>(R.id.tvLoadingTips).text = "正在下载中……"
    }
}
