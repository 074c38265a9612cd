package com.dalnotec.xcsrfh.sdewt.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * Sets the layout of [getLayoutId], runs [init] and registers the page with EventBus when it has
 * @Subscribe methods. Loading and tip dialogs are QMUI tip dialogs.
 */
abstract class BaseActivity : AppCompatActivity() {

    val mContext: Context
        get() = this

    val mActivity: Activity
        get() = this

    private var loadingDialog: QMUITipDialog? = null

    open fun getLayoutId(): Int = getLayoutResId()

    open fun getLayoutResId(): Int = 0

    /** Runs once the layout is set; synthetic views are available here. */
    open fun init() {}

    /** A page's deferred top bar action; pages that have one override it, the base never runs it. */
    open fun initTopBarAction() {}

    /** Runs when an ad closes; no ads are shown, so pages call it directly. */
    open fun adCloseCallBack() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        if (layoutId != 0) setContentView(layoutId)
        init()
        registerEvents(this)
    }

    override fun onDestroy() {
        hideLoading()
        unregisterEvents(this)
        super.onDestroy()
    }

    /** Dark status bar text on the light pages. */
    fun initStatusBar() {
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    fun showLoading(msg: CharSequence = "") {
        hideLoading()
        if (isFinishing || isDestroyed) return
        loadingDialog = createLoadingDialog(this, msg).also { it.show() }
    }

    fun hideLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
        loadingDialog = null
    }

    fun dismissLoading() = hideLoading()

    fun showTip(view: View?, msg: CharSequence?) =
        showTipDialog(this, view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO)

    /** Info tip timed by this view, e.g. topBar.showTip("..."). */
    @JvmName("showTipOn")
    fun View.showTip(msg: CharSequence?) = showTip(this, msg)

    fun showTopBarTip(view: View?, msg: CharSequence?) = showTip(view, msg)

    fun showErrorTip(view: View?, msg: CharSequence?) =
        showTipDialog(this, view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    fun showError(view: View?, msg: CharSequence?) = showErrorTip(view, msg)

    fun showTopBarError(view: View?, msg: CharSequence?) = showErrorTip(view, msg)

    fun showErrorMessage(msg: CharSequence?) = showErrorTip(null, msg)

    fun showLoginDialog() = showLoginTips(this)

    fun onFuncLocked() = showFuncLockedTips(this)
}
