package com.dalnotec.xcsrfh.sdewt.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.CommonTipsDialog
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/** How long a tip stays on screen. */
private const val TIP_MILLIS = 1500L

/** Shows a short tip with [iconType]; [view], when given, carries the timer that closes it. */
internal fun showTipDialog(context: Context, view: View?, msg: CharSequence?, iconType: Int) {
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return
    val dialog = QMUITipDialog.Builder(context).setIconType(iconType).setTipWord(msg ?: "").create()
    dialog.show()
    val close = Runnable { if (dialog.isShowing) dialog.dismiss() }
    if (view == null || !view.postDelayed(close, TIP_MILLIS)) {
        Handler(Looper.getMainLooper()).postDelayed(close, TIP_MILLIS)
    }
}

/** A loading dialog that the back key does not close; an empty [msg] shows the spinner alone. */
internal fun createLoadingDialog(context: Context, msg: CharSequence): QMUITipDialog {
    val builder = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
    if (msg.isNotEmpty()) builder.setTipWord(msg)
    return builder.create(false)
}

/** Asks to sign in, then opens the login page. */
internal fun showLoginTips(context: Context) {
    CommonTipsDialog.showDialog(
        context, content = "登录后才能使用该功能，是否前往登录？", rightText = "去登录",
        listener = object : CommonTipsDialog.TipListener {
            override fun doRightEvent(dialog: CommonTipsDialog) {
                LoginIndexActivity.start(context, false)
            }
        })
}

/** The free uses of a feature are spent: offers the VIP centre, which sends logged-out users to login. */
internal fun showFuncLockedTips(context: Context) {
    CommonTipsDialog.showDialog(
        context, content = "免费次数已用完，开通会员后可继续使用", rightText = "开通会员",
        listener = object : CommonTipsDialog.TipListener {
            override fun doRightEvent(dialog: CommonTipsDialog) {
                VipCenterActivity.launch(context)
            }
        })
}

/** Registers [subscriber] with EventBus when it has @Subscribe methods and is not registered yet. */
internal fun registerEvents(subscriber: Any) {
    val bus = EventBus.getDefault()
    if (!bus.isRegistered(subscriber) &&
        subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
    ) {
        bus.register(subscriber)
    }
}

internal fun unregisterEvents(subscriber: Any) {
    val bus = EventBus.getDefault()
    if (bus.isRegistered(subscriber)) bus.unregister(subscriber)
}
