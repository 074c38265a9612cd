package com.dalnotec.xcsrfh.sdewt

import android.app.Application
import android.os.Environment
import com.blankj.utilcode.util.Utils
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // utilcode (ActivityUtils) and LitePal need the application; no library manifest registers it here.
        Utils.init(this)
        LitePal.initialize(this)
        // Relative "api/..." paths are joined to the server named by the base_url setting.
        RxHttp.setBaseUrl(getString(R.string.base_url))
        UserManager.getInstance().prepare()
    }

    /** Folder for downloaded PDFs. */
    fun getDownloadPath(): String = appDir(Environment.DIRECTORY_DOWNLOADS)

    /** Folder for saved images. */
    fun getImagePath(): String = appDir(Environment.DIRECTORY_PICTURES)

    private fun appDir(type: String): String {
        val dir = getExternalFilesDir(type) ?: File(filesDir, type)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    // The web pages (28 宿, 64 卦), their entries and the paraphrase dialogs follow the server's
    // feature switch.
    fun isWebFuncEnabled(): Boolean = FuncSwitchUtils.isShowFunc()

    fun isShowStarAndTrigram(): Boolean = isWebFuncEnabled()

    fun canShowDialog(): Boolean = FuncSwitchUtils.isShowFunc()

    /** Clickable text is underlined only while its dialog can open. */
    fun isUnderlineEnabled(): Boolean = canShowDialog()

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun getApp(): App = instance

        @JvmStatic
        fun getContext(): App = instance
    }
}
