/*
 * Keeps the server's feature switches in memory and combines them with the UserManager login state
 * to decide whether a feature may be used. Until getSwitchValue gets a 200 reply, every boolean
 * switch reads false, so isShowFunc is false and both permission checks allow everything. For
 * users who are not logged in, recordFuncUse counts uses per feature name in preferences and
 * canUseFunc reads those counts back. refreshVipStatus reconciles the local login with the
 * server's VIP flag, and the two dialogs share one flag so only one is open at a time.
 */
package com.dalnotec.xcsrfh.sdewt.util

import com.blankj.utilcode.util.ActivityUtils
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.dialog.VipExpireDialog
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.SwitchSetData
import com.dalnotec.xcsrfh.sdewt.entity.SwitchSetModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.ApiModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

object FuncSwitchUtils {
    /**
     * Holds the last switch set received with code 200; it is null until then and is kept when a
     * later request fails.
     */
    private var switchData: SwitchSetData? = null
    /**
     * Shared by both dialogs; it is set when one opens and cleared only in that dialog's button
     * handler or by setVipDialogShowing.
     */
    private var vipDialogShowing = false

    /** 接口请求刷新会员状态 */
    fun refreshVipStatus() {
        rxhttp.wrapper.param.RxHttp.postForm("api/userIsVip")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { apiModel ->
                if (apiModel.code == 200) {
                    val userData = apiModel.obj
                    // A logged-in user whom the server reports as non-VIP is logged out and shown
                    // the expiry dialog. A logged-out user reported as VIP is saved as logged in.
                    // Other combinations change nothing.
                    if (UserManager.getInstance().isLogin() && userData.isVip == 0) {
                        UserManager.getInstance().logout()
                        showVipExpireDialog()
                    } else if (!UserManager.getInstance().isLogin() && userData.isVip == 1) {
                        UserManager.getInstance().saveUser(userData)
                        showVipResultTipsDialog()
                    }
                } else if (apiModel.code == -1) {
                    // Code -1 logs the user out without showing a dialog.
                    UserManager.getInstance().logout()
                }
            }
    }

    /** 展示会员过期dialog */
    fun showVipExpireDialog() {
        // Returns early while either VIP dialog is open, so repeated refreshes do not stack
        // dialogs.
        if (vipDialogShowing) return
        vipDialogShowing = true
        val activity = ActivityUtils.getTopActivity()
        VipExpireDialog(
            activity,
            R.drawable.btn_dialog_positive,
            "您的会员已失效，请重新开通",
            "开通会员"
        ) { v, d ->
            vipDialogShowing = false
            d.dismiss()
            VipCenterActivity.launch(activity)
        }.show()
    }

    /** 展示会员结果提示dialog */
    fun showVipResultTipsDialog() {
        if (vipDialogShowing) return
        vipDialogShowing = true
        val activity = ActivityUtils.getTopActivity()
        VipExpireDialog(
            activity,
            R.drawable.btn_dialog_positive,
            activity.getString(R.string.text_vip_result_tips),
            "刷新结果"
        ) { v, d ->
            vipDialogShowing = false
            d.dismiss()
            // Posts an EventBusBean with code 99998 to the default bus for whatever subscribes to
            // it.
            EventBus.getDefault().post(EventBusBean(99998))
        }.show()
    }

    /** 设置vip弹框锁状态 */
    fun setVipDialogShowing(isShow: Boolean) {
        vipDialogShowing = isShow
    }

    /** 记录功能调用次数 */
    fun recordFuncUse(funName: String) {
        // Logged-in users are never counted, and nothing is counted while if_need_vip is on.
        if (UserManager.getInstance().isLogin())
            return
        val sp = createPrefs()
        if (!isNeedVip()) {
            val functionUseCount = "FuncUseCount$funName"
            val useCount = sp.getInt(functionUseCount, 0)
            // Keys are per feature name: recording "X" twice leaves FuncUseCountX at 2.
            sp[functionUseCount] = useCount + 1
        }
    }

    /** 功能是否可用 */
    fun canUseFunc(funName: String): Boolean {
        // When the feature switch is off or not yet loaded, every feature is allowed.
        if (!isShowFunc()) {
            return true
        } else {
            // The refresh runs asynchronously, so the login check below uses the state from before
            // the server answers.
            refreshVipStatus()
            if (UserManager.getInstance().isLogin()) {
                return true
            }
            val sp = createPrefs()
            // While if_need_vip is off, a logged-out user gets one use per feature: a count of 0
            // allows it, and after one recordFuncUse the count is 1 and the answer is false. While
            // if_need_vip is on, the answer is always false.
            return sp.getInt("FuncUseCount$funName", 0).let {
                !isNeedVip() && it < 1
            }
        }

    }

    /**
     * 功能是否可用
     * @param useCount 使用次数
     * @param maxCount 最大值，等于max时为不可用
     */
    fun canUseByCount(useCount: Int, maxCount: Int): Boolean {
        if (!isShowFunc()) {
            return true
        } else {
            refreshVipStatus()
            if (UserManager.getInstance().isLogin()) {
                return true
            }
            // Same gating as canUseFunc, but with a count supplied by the caller: useCount 2 with
            // maxCount 3 is allowed, while 3 with 3 is not.
            return useCount < maxCount
        }
    }

    /** 功能是否关闭 */
    fun isFuncDisabled(): Boolean = !isShowFunc()


    /** 功能是否开放 */
    fun isShowFunc(): Boolean = switchData?.is_show_func == true

    /** 审核模式（服务端开关） */
    fun isAuditMode(): Boolean = switchData?.is_audit_mode == true

    /** 是否需要vip */
    private fun isNeedVip(): Boolean = switchData?.if_need_vip == true

    /** 支付方式 */
    fun getPayMethod(): Int = switchData?.payMethod ?: 1

    /** 微信支付方式 */
    fun getWxPayMethod(): Int = switchData?.wxPayMethod ?: 1

    /** 支付referer */
    fun getPayReferer(): String = switchData?.payReferer ?: ""

    fun isHaveHePan() = switchData?.is_have_he_pan == true

    /** 获取开关状态 */
    fun getSwitchValue(onCallback: () -> Unit = {}) {
        // The callback runs once whether the request returns 200, returns another code or fails,
        // so callers can proceed in every case.
        rxhttp.wrapper.param.RxHttp.postForm("api/switch/getSwitchValueByParam")
            .add("appid", "YOUR_APP_ID")
            .add("channel", App.getContext().getString(R.string.channel))
            .add("versionCode", 140)
            .add("userId", UserManager.getInstance().getUserId())
            .add("packageName", "com.loepalzo.dieji")
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200) {
                    // Only a 200 reply replaces the switches and posts event code 10000; otherwise
                    // the previous switches stay.
                    switchData = it.data
                    EventBus.getDefault().post(EventBusBean(10000))
                }
                onCallback.invoke()
            }, {
                onCallback.invoke()
            })
    }

    // 是否有排盘报告权限
    fun isHavePaiPanReport() = switchData?.is_have_pai_pan_report == true

    // 是否有排盘报告详情权限
    fun isHavePaiPanReportDetail() = switchData?.is_have_pai_pan_report_detail == true

    // 是否有排盘vip权限
    fun isHavePaiPanVip() = switchData?.is_have_pai_pan_vip == true

    // 是否显示古钟
    fun isShowGuZhong() = switchData?.is_show_gu_zhong ?: false

    // 是否显示幸运日
    fun isShowLuckyDay() = switchData?.is_show_lucky_day ?: false

    // 是否显示合盘释义
    fun isShowHePanParaphrase() = switchData?.is_show_he_pan_paraphrase ?: false

    // 是否显示八字库子项
    fun isShowBaZiLibraryChild() = switchData?.is_show_ba_zi_library_child ?: false

    // 是否显示古書
    fun isShowAncientBook() = switchData?.is_show_ancient_book ?: false

    // 是否显示pdf
    fun isShowPaiPanPdf() = switchData?.is_show_pai_pan_pdf ?: false

    // 是否显示时详解
    fun isShowHourDetail() = switchData?.is_show_hour_detail ?: false

    // 是否显示个人日历
    fun isShowPersonCalendar() = switchData?.is_show_person_calender ?: false

    // 是否显示安装
    fun isShowInstall() = switchData?.is_show_install ?: false

    // 是否显示更新版本
    fun isShowUpdateVersion() = switchData?.is_show_update_version ?: false

    // 创建功能开关配置存储
    private fun createPrefs() = SpHelper(App.getContext(), "FuncSwitchConfig")
}
