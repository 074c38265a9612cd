/*
 * Asks the server whether a newer build exists for this version code and channel, and on a 200
 * reply shows the update dialog through UpdateAppUtils; every reply's code is handed to the
 * caller's callback first.
 */
package com.dalnotec.xcsrfh.sdewt.util

import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.entity.AppUpdateModel
import com.dalnotec.xcsrfh.sdewt.entity.AppUpdateResp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import model.UpdateConfig
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

/**
 * 检查当前版本，是否为最新
 * */

object CheckVersionUtils {
    // 检查当前版本，是否为最新
    fun checkAppVersion(event: (type: Int) -> Unit = {}) {
        RxHttp.postForm("api/appIsRenew")
            .add("appid", "YOUR_APP_ID")
            .add("versionCode", 140)
            .add("channel", App.getContext().getString(R.string.channel))
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { resp ->
                event(resp.code)
                // Any code other than 200 only reaches the callback and shows nothing.
                if (resp.code == 200) {
                    showUpdateDialog(resp.obj)
                }
            }
    }

    /**
     * 显示版本更新弹框
     * */
    private fun showUpdateDialog(updateModel: AppUpdateModel) {
        val updateConfig = UpdateConfig()
        // isRenew equal to 1 sets the force flag, any other value leaves it off, and alwaysShow
        // makes the dialog appear on each check.
        updateConfig.force = updateModel.isRenew == 1
        updateConfig.alwaysShow = true
        UpdateAppUtils.getInstance()
            .apkUrl(updateModel.apkUrl)
            .updateTitle("版本更新")
            .updateConfig(updateConfig)
            .updateContent(
                "更新版本：${updateModel.versionName}\n" +
                        updateModel.renewContent
            )
            .update()
    }
}
