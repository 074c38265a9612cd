/*
 * Builds the 我的 list and the user header and keeps the header in step with UserManager. The header
 * is redrawn when the page is set up, on each UserEvent, and on onVisible after
 * setNeedRefresh(true), which login and logout both call. The unread count comes from
 * MySettingActivity's LiveData and goes to the list badge and to the settings page when it opens.
 * Clicks are routed by position, so the item list and the when block must stay in the same order.
 */
package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalnotec.xcsrfh.sdewt.activity.CSReportListActivity
import com.dalnotec.xcsrfh.sdewt.activity.CaseLibraryActivity
import com.dalnotec.xcsrfh.sdewt.activity.MySettingActivity
import com.dalnotec.xcsrfh.sdewt.activity.RuleSwitchActivity
import com.dalnotec.xcsrfh.sdewt.adapter.MineAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.MineModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.CheckVersionUtils
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 我的: the user's sign-in and VIP state, and the entries to the rule switches, settings, version check, the case pages and the report list. */
class MineFragment : BaseFragment() {

    companion object {
        /**
         * The flag is static, so a value set while this fragment does not exist is still seen by
         * the next onVisible.
         */
        private var needRefresh = false

        /** The page shows the user again when it is next visible. */
        @JvmStatic
        fun setNeedRefresh(refresh: Boolean) {
            needRefresh = refresh
        }
    }

    private lateinit var adapter: MineAdapter
    private var unreadCount = 0

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initData() {
        // The settings row (type 3, unread badge) must stay at position 3.
        adapter = MineAdapter(arrayListOf(
            MineModel(0, "早晚子时"),
            MineModel(1, "生肖计算"),
            MineModel(2, "真太阳时"),
            MineModel(3, "个人设置", R.mipmap.icon_my_setting_center, 3),
            MineModel(4, "检查更新"),
            MineModel(5, "我的案例"),
            MineModel(6, "名人案例"),
            MineModel(7, "我的案例解析")
        ))
        rvMine.layoutManager = LinearLayoutManager(mContext)
        rvMine.adapter = adapter
        // A fast repeat click is dropped before it is routed.
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickUtils.isFastClick()) return@setOnItemClickListener
            when (position) {
                // Positions 0 to 2 are passed on as the rule index, so 真太阳时 opens
                // RuleSwitchActivity with 2.
                0, 1, 2 -> RuleSwitchActivity.start(mContext, position)
                3 -> MySettingActivity.start(mContext, unreadCount)
                // The up-to-date tip shows only when the result code is not 200.
                4 -> CheckVersionUtils.checkAppVersion { if (it != 200) showTip(rvMine, "当前已是最新版本") }
                // Position 6 opens the 名人案例 library and position 5 opens 我的案例.
                5, 6 -> CaseLibraryActivity.start(mContext, position == 6)
                7 -> CSReportListActivity.start(mContext)
            }
        }
        // Observing through viewLifecycleOwner ties these updates to the lifetime of the
        // fragment's view.
        MySettingActivity.getUnreadLiveData().observe(viewLifecycleOwner) {
            unreadCount = it
            adapter.setUnreadCount(it)
        }
        viewUser.setOnClickListener {
            if (UserManager.getInstance().isLogin()) startActivity(Intent(mContext, UserActivity::class.java))
            else LoginIndexActivity.start(mContext, false)
        }
        tvOpenVip.setOnClickListener { VipCenterActivity.start(mContext) }
        showUser()
    }

    override fun onVisible() {
        if (needRefresh) {
            // The flag is cleared before the redraw, so one request produces exactly one redraw.
            needRefresh = false
            showUser()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserEvent) = showUser()

    private fun showUser() {
        // Events can arrive when the fragment has no view, and the synthetic views would be
        // missing then.
        if (view == null) return
        val manager = UserManager.getInstance()
        val user = manager.user
        if (manager.isLogin()) {
            tvUserName.text = if ("1" == user.loginType) user.username else user.nickName
            tvVipState.text = if (manager.isVip()) "会员" else "未开通会员"
        } else {
            tvUserName.text = "点击登录"
            tvVipState.text = "未登录"
        }
        // The button is shown whenever the user is not a VIP, whether signed in or not.
        tvOpenVip.visibility = if (manager.isVip()) View.GONE else View.VISIBLE
    }
}
