/*
 * Shows a sample chart page in a WebView and lets the user export it as a PDF or an image. The
 * page is loaded from a bundled HTML asset and talks back through JsInteration, which is
 * registered under the name funClick. When the page calls initSuccess, the initialized flag is
 * set, and this flag gates the top-bar download button. The button asks for storage permissions,
 * shows loadingDialog and runs the page's generatePDFNew2() script. The page then reports
 * progress, errors or base64 images, which are decoded off the main thread and written to storage.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Checkable
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.m7.imkfsdk.utils.FileUtils
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.DownloadLoadingDialog
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.BitmapUtils
import com.dalnotec.xcsrfh.sdewt.util.ext.lastClickTime
import kotlinx.android.synthetic.main.activity_composing_download.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.utils.GsonUtil
import kotlin.concurrent.thread

class ComposingDownloadExampleActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_composing_download
    }

    override fun init() {
        val backButton = topBar.addLeftBackImageButton()
        // 400ms 内的重复点击不响应
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the time check. Otherwise a tap at 1,000 ms that follows one
            // at 700 ms (a 300 ms gap) is ignored, and lastClickTime keeps the old value, so the
            // window is measured from the last accepted tap.
            if (currentTimeMillis - backButton.lastClickTime > 400L || backButton is Checkable) {
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }
        topBar.setTitle("示例预览")
        topBar.addRightTextButton("下载排盘示例",R.id.right_buton).apply {
            textSize = 14f
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = 4
            setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, R.mipmap.icon_download_composing),
                null,
                null,
                null
            )
            setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // This is the same throttle as the back button, applied to the download text
                // button.
                if (currentTimeMillis - lastClickTime > 400L || this is Checkable) {
                    lastClickTime = currentTimeMillis
                    // initialized only becomes true after the page calls initSuccess, so
                    // generatePDFNew2 is never run before the page has signalled that it is ready.
                    if (!initialized) {
                        showTip(topBar, "正在初始化，请稍后再试")
                    } else {
                        PermissionUtils.requestPermissions(mActivity,
                            "需要存储权限，用于保存下载排盘pdf文件",object :
                            PermissionUtils.PermissionListener {
                            override fun havePermission() {
                                // The dialog is created lazily on the first download and then
                                // reused; the JS callbacks dismiss it through the same field.
                                if (loadingDialog==null){
                                    loadingDialog = DownloadLoadingDialog(mContext)
                                }
                                loadingDialog?.show()
                                // This call returns nothing. Results come back asynchronously, and
                                // only through the JsInteration callbacks.
                                webView.loadUrl("javascript:generatePDFNew2()")
                            }

                            override fun noPermission() {

                            }

                        },
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    }
                }
            }
        }
        // Clearing and disabling the cache makes the asset page load fresh each time the activity
        // is opened.
        webView.clearCache(true)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.useWideViewPort = true
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // The interface is registered before loadUrl, so the page's script can reach funClick as
        // soon as it runs.
        webView.addJavascriptInterface(JsInteration(), "funClick")//创建被调用对象

        webView.loadUrl("file:///android_asset/createPDF/paiPanDataExample.html")
    }

    /**
     * 供网页 JS 调用的接口
     */
    inner class JsInteration {
        @JavascriptInterface
        fun downError(msg: String) {
            // JavascriptInterface methods are called on a WebView background thread, so dialog and
            // Toast work is posted to the UI thread through topBar.
            topBar.post {
                loadingDialog?.dismiss()
                Toast.makeText(this@ComposingDownloadExampleActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }

        @JavascriptInterface
        fun getProgressMsg(progress: Int, msg: String) {
            topBar.post {
                Log.d("JsInteration", "getProgressMsg: $progress")
                loadingDialog?.refreshProgress(progress)
            }
        }
        @JavascriptInterface
        fun initSuccess() {
            topBar.post {
                // The flag is set on the UI thread, the same thread on which the click handler
                // reads it.
                initialized = true
            }
        }
        @JavascriptInterface
        fun saveImage(imgBase64: String) {
            // Decoding and saving run on a new thread, and only the dialog and the messages return
            // via runOnUiThread.
            thread {
                Log.d("JsInteration", "imgBase64: $imgBase64")
                // Strips the data-URL prefix so that only the raw base64 payload is decoded; input
                // without the prefix passes through unchanged.
                val imgChange = imgBase64.replace("data:image/png;base64,", "")
                Log.d("JsInteration", "imgBase64: $imgChange")
                val bitmap = BitmapUtils.base64ToBitmap(imgChange)
                Log.d("JsInteration", "imgBase64: $bitmap")
                //保存图片
                val filePath = BitmapUtils.saveBitmap(mContext, bitmap, App.getContext().getImagePath())
                runOnUiThread {
                    loadingDialog?.dismiss()
                    // Success requires both a decoded bitmap and an existing file at the returned
                    // path; a failure in either step shows the failure tip.
                    if (FileUtils.isExists(filePath) && bitmap != null) {
                        //显示提示信息
                        Toast.makeText(this@ComposingDownloadExampleActivity, "下载成功，请前往手机相册查看", Toast.LENGTH_SHORT).show()
                    } else {
                        showTip(topBar, "下载失败，请联系客服")
                    }
                }
            }
        }

        @JavascriptInterface
        fun saveImageBase64(jsonStr: String) {
            topBar.post(object : Runnable {
                override fun run() {
                    Log.d("JsInteration", "jsonStr: $jsonStr")
                    // Three empty cases follow, told apart by the number of exclamation marks in
                    // their messages: an empty string here, a null or zero-length array, and an
                    // array with no decodable image.
                    if (jsonStr.isEmpty()) {
                        loadingDialog?.dismiss()
                        showTip(topBar, "数据为空！！！")
                        return
                    }
                    thread {
                        // Parses a JSON array of strings whose entries may be null.
                        val bitmapArray: Array<String?>? = GsonUtil.fromJson(jsonStr, object : TypeToken<Array<String?>>() {}.type)
                        if (bitmapArray.isNullOrEmpty()) {
                            runOnUiThread {
                                loadingDialog?.dismiss()
                                showTip(topBar, "数据为空！")
                            }
                            return@thread
                        }
                        val bitmapList = ArrayList<Bitmap>()
                        bitmapArray.forEach {
                            // Null or empty entries, and entries that fail to decode, are skipped.
                            // For example, an array of three entries where one is empty and one
                            // does not decode yields a one-bitmap list and a one-page PDF.
                            if (it.isNullOrEmpty()) return@forEach
                            val imgBase64 = it.replace("data:image/png;base64,", "")
                            if (imgBase64.isNotEmpty()) {
                                val bitmap = BitmapUtils.base64ToBitmap(imgBase64)
                                if (bitmap!=null) bitmapList.add(bitmap)
                            }
                        }
                        if (bitmapList.isEmpty()){
                            runOnUiThread {
                                loadingDialog?.dismiss()
                                showTip(topBar, "数据为空！！")
                            }
                            return@thread
                        }
                        // The file name includes the current millis, so each export gets a new
                        // file. The success callback receives the saved path and the failure
                        // callback receives a message, and both are posted to the UI thread.
                        AlmanacUtil.createPdfFromBitmaps(bitmapList,"${App.getContext().getDownloadPath()}/排盘示例_${System.currentTimeMillis()}.pdf",{ savePath->
                            runOnUiThread {
                                loadingDialog?.dismiss()
                                // This is the parent of the public Downloads directory. Wherever
                                // it appears in savePath, it is replaced by the label 设备文件存储 so
                                // the Toast shows a shorter path.
                                val file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parent
                                //显示提示信息
                                Toast.makeText(this@ComposingDownloadExampleActivity, "下载成功，保存为${savePath.replace(file,"设备文件存储")}", Toast.LENGTH_SHORT).show()
                                try {
                                    // The bitmaps are recycled only inside the callbacks, because
                                    // the list is handed to createPdfFromBitmaps and must stay
                                    // valid until it reports back. The try/catch keeps a failed
                                    // recycle from crashing the UI thread.
                                    bitmapList.forEach {
                                        it.recycle()
                                    }
                                }catch (e:java.lang.Exception){
                                    e.printStackTrace()
                                }
                            }
                        },{ msg->
                            runOnUiThread {
                                loadingDialog?.dismiss()
                                // On failure, the message from createPdfFromBitmaps is shown as
                                // is.
                                showTip(topBar, msg)
                                try {
                                    bitmapList.forEach {
                                        it.recycle()
                                    }
                                }catch (e:java.lang.Exception){
                                    e.printStackTrace()
                                }
                            }
                        })

                    }
                }
            })
        }
    }

    companion object Launcher {
        /**
         * Starts the activity with no extras, from any Context.
         */
        fun start(mContext: Context) {
            mContext.startActivity<ComposingDownloadExampleActivity>()
        }
    }

    /**
     * Shared by the button handler and by the JS callbacks; it stays null until the first download
     * starts.
     */
    private var loadingDialog: DownloadLoadingDialog? = null

    /**
     * Written only by initSuccess and read by the download button before any PDF generation is
     * triggered.
     */
    private var initialized = false
}
