package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.common.BaseActivity
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuGanZhiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuGongWeiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuLiuTongFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.click.getLastClickTime
import com.dalnotec.xcsrfh.sdewt.util.click.setLastClickTime
import kotlinx.android.synthetic.main.activity_intelligent_si_zhu_tab.*

@SuppressLint("SetTextI18n")
class IntelligentSiZhuTabActivity : BaseActivity() {

    // Created in setupViewPager once the fragments and titles are ready; null until then.
    private var pagerAdapter: TabPagerAdapter? = null

    private val fragments = ArrayList<BaseFragment>()

    // Paired by index with the fragments added in setupViewPager, so both lists must keep the same
    // order and length.
    private val titles = arrayListOf("宫位", "流通", "干支")

    private fun setupViewPager() {
        fragments.add(SiZhuGongWeiFragment.newInstance())
        fragments.add(SiZhuLiuTongFragment.newInstance())
        fragments.add(SiZhuGanZhiFragment.newInstance())
        pagerAdapter = TabPagerAdapter(supportFragmentManager, fragments, titles)
        viewPager.adapter = pagerAdapter
        tabLayout.setViewPager(viewPager)

        // 默认选中第一个 Tab
        tabLayout.currentTab = 0
    }

    private fun resetState() {
    }


    companion object {
        /**
         * Logged-out users are sent to the login screen instead of this page.
         */
        fun start(context: Context) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity(Intent(context, IntelligentSiZhuTabActivity::class.java))
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_intelligent_si_zhu_tab
    }

    override fun initTopBarAction() {
        // Posted to the top bar, so the launch waits until the queued layout work has run.
        topBar.post {
            CheckLuckyTimeActivity.start(mContext, "funcCheckLuckyTime")
        }
    }

    /**
     * 防重复点击：间隔内只响应一次，点击后关闭页面
     */
    class DebouncedClickListener(
        private val clickView: View,
        private val interval: Long,
        private val activity: IntelligentSiZhuTabActivity
    ) : View.OnClickListener {
        /**
         * Fires only when more than interval ms have passed since the last recorded click on
         * clickView; with 400 ms, a second tap 300 ms later is ignored. Checkable views skip the
         * time check.
         */
        override fun onClick(view: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - getLastClickTime(clickView) > interval || clickView is Checkable) {
                setLastClickTime(clickView, currentTimeMillis)
                // clickView must be a QMUIAlphaImageButton; any other type throws here, before
                // finish runs.
                clickView as QMUIAlphaImageButton
                activity.finish()
            }
        }
    }


    override fun init() {
        val backButton = topBar.addLeftBackImageButton()
        // 400 ms window between accepted back taps.
        backButton.setOnClickListener(DebouncedClickListener(backButton, 400L, this))

        val today: String? = intent.getStringExtra("key_date")

        if (today == null) {
            DateUtils.getCurrentDate("yyyy年MM月dd日")
        }

        resetState()

        // Called once from init; it appends to fragments without clearing them first.
        setupViewPager()
    }


}
