package com.dalnotec.xcsrfh.sdewt.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.dalnotec.xcsrfh.sdewt.UserManager
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.VipCenterActivity
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils

/**
 * Inflates [getLayoutId], then runs [initKotlinWidget], [initWidgets] and [initData] (a page
 * overrides the one it uses). Tells the page when it is shown to the user or hidden, through
 * [setUserVisible], and registers it with EventBus for its whole life (onCreate to onDestroy) when
 * it has @Subscribe methods, so a page whose view is gone still hears events.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context
    lateinit var mActivity: Activity

    private var loadingDialog: QMUITipDialog? = null
    private var userVisible = false

    open fun getLayoutId(): Int = getLayoutRes()

    open fun getLayoutRes(): Int = 0

    open fun initKotlinWidget() {}

    open fun initWidgets() {}

    open fun initData() {}

    /** Runs the feature a page chose once [checkLoginAndVip] or [dispatchFunc] lets it through. */
    open fun onViewReady() {}

    /** The page became visible to the user. */
    open fun onVisible() {}

    open fun onVisibleChanged(isVisible: Boolean) {}

    open fun onVisibilityChanged(isVisible: Boolean) {}

    /** Runs when an ad closes; see [showAd]. */
    open fun fragmentAdClose() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = requireActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvents(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initKotlinWidget()
        initWidgets()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (isShownToUser()) setUserVisible(true)
    }

    override fun onPause() {
        super.onPause()
        setUserVisible(false)
    }

    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }

    override fun onDestroy() {
        unregisterEvents(this)
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isResumed) setUserVisible(isVisibleToUser && isShownToUser())
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) setUserVisible(!hidden && isShownToUser())
    }

    @Suppress("DEPRECATION")
    private fun isShownToUser(): Boolean {
        val parent = parentFragment
        return userVisibleHint && !isHidden && (parent == null || (parent.userVisibleHint && !parent.isHidden))
    }

    /** Reports a change of visibility to the page; repeated calls with the same value do nothing. */
    open fun setUserVisible(visible: Boolean) {
        if (visible == userVisible) return
        userVisible = visible
        onVisibleChanged(visible)
        onVisibilityChanged(visible)
        if (visible) onVisible()
    }

    fun showLoading(msg: CharSequence = "") {
        hideLoading()
        val activity = activity ?: return
        if (activity.isFinishing) return
        loadingDialog = createLoadingDialog(activity, msg).also { it.show() }
    }

    fun showLoadingMessage(msg: CharSequence) = showLoading(msg)

    fun showLoadingDialog(msg: CharSequence) = showLoading(msg)

    fun showLoadingTip(msg: CharSequence) = showLoading(msg)

    fun showProgress() = showLoading()

    fun hideLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
        loadingDialog = null
    }

    fun dismissLoading() = hideLoading()

    fun callHideLoading() = hideLoading()

    private fun tip(view: View?, msg: CharSequence?, iconType: Int) {
        activity?.let { showTipDialog(it, view, msg, iconType) }
    }

    fun showTip(view: View?, msg: CharSequence?) = tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO)

    fun showTips(view: View?, msg: CharSequence?) = showTip(view, msg)

    fun showNormalTip(view: View?, msg: CharSequence?) = showTip(view, msg)

    fun showWarningTip(view: View?, msg: CharSequence?) = showTip(view, msg)

    fun showSuccessTip(view: View?, msg: CharSequence?) = tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS)

    fun showErrorTip(view: View?, msg: CharSequence?) = tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    fun showTipOnView(view: View?, msg: CharSequence?) = showErrorTip(view, msg)

    /** Logged-out users go to login, users without VIP to the VIP centre; otherwise [onViewReady]. */
    fun checkLoginAndVip() {
        val user = UserManager.getInstance()
        when {
            !user.isLogin() -> LoginIndexActivity.start(mContext, false)
            !user.isVip() -> openVip()
            else -> onViewReady()
        }
    }

    /** Runs [onViewReady] while [funcName] still has uses left, else [onFuncLocked]. */
    fun dispatchFunc(funcName: String) {
        if (FuncSwitchUtils.canUseFunc(funcName)) onViewReady() else onFuncLocked()
    }

    fun openVip() = VipCenterActivity.launch(mContext)

    fun onFuncLocked() = showFuncLockedTips(mContext)

    /** No ads are shown: the ad counts as closed at once. */
    fun showAd() = fragmentAdClose()
}
