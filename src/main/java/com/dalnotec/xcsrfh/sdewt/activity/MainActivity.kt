package com.dalnotec.xcsrfh.sdewt.activity

import android.graphics.Color
import android.graphics.Typeface
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.common.BaseActivity
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.fragment.BookFragment
import com.dalnotec.xcsrfh.sdewt.fragment.MainFragment
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.MineFragment
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.CheckVersionUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {

    /**
     * The switch callback may run more than once; this flag keeps tabs and pager from being built
     * twice.
     */
    private var loaded = false

    private fun buildTab(
        tab: com.qmuiteam.qmui.widget.tab.QMUITabBuilder, @DrawableRes nor: Int, @DrawableRes sel: Int, title: String
    ): com.qmuiteam.qmui.widget.tab.QMUITab {
        tab.setNormalDrawable(ContextCompat.getDrawable(this, nor))
        tab.setSelectedDrawable(ContextCompat.getDrawable(this, sel))
        tab.setText(title)
        // The same builder is reused for every tab, and each call overwrites its icons and title
        // before building.
        return tab.build(this)
    }

    private fun setupPager() {
        val pages = ArrayList<BaseFragment>().apply {
            add(MainFragment())
            add(BookFragment())
            add(MineFragment())
        }
        pager.adapter = TabPagerAdapter(supportFragmentManager, pages)
        // The limit equals the page count, so all three fragments stay alive while switching tabs.
        pager.offscreenPageLimit = pages.size
        // The tabs are added in setupTabs first, so their order must match pages: 排盘, 学堂, 我的.
        tabs.setupWithViewPager(pager, false)
        pager.addOnPageChangeListener(PageChangeListener(pages, this))
    }

    /** 页面切换监听：“我的”页与其他页分别处理，并发出页面切换事件。 */
    class PageChangeListener(
        private val pages: ArrayList<BaseFragment>,
        private val activity: MainActivity,
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // position indexes pages directly, so the listener relies on the pager holding exactly
            // this list.
            val item = pages[position]
            if (item is MineFragment) {
                QMUIStatusBarHelper.setStatusBarDarkMode(activity.mActivity)
            } else {
                QMUIStatusBarHelper.setStatusBarLightMode(activity.mActivity)
            }
            EventBus.getDefault().post(EventBusBean(100011))
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun setupTabs() {
        // Swiping is disabled, so pages change only through the tab bar.
        pager.setSwipeable(false)

        val tabTextSize = QMUIDisplayHelper.dp2px(this, 10)
        val builder = tabs.tabBuilder().apply {
            setSelectedIconScale(1f)
            setTextSize(tabTextSize, tabTextSize)
            setColor(Color.parseColor("#CCCCCC"), ContextCompat.getColor(mContext, R.color.blue_3F5FCC))
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)
        }

        var tab = buildTab(builder, R.mipmap.tab0_nor, R.mipmap.tab0_sel, "排盘")
        tabs.addTab(tab)

        tab = buildTab(builder, R.mipmap.tab4_nor, R.mipmap.tab4_sel, "学堂")
        tabs.addTab(tab)

        tab = buildTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "我的")
        tabs.addTab(tab)

        tabs.notifyDataChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // 设置页面进入的切换效果(渐入)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        UserManager.getInstance().prepare()
        initStatusBar()

        FuncSwitchUtils.getSwitchValue {
            pager.post {
                hideLoading()
                // The flag is checked inside the posted block, on the main thread, so repeated
                // callbacks cannot both build the UI.
                if (loaded) return@post
                loaded = true
                setupTabs()
                setupPager()
            }
        }

        // 检查App版本升级
        CheckVersionUtils.checkAppVersion()
    }

    override fun onDestroy() {
        // Clearing the shared font makes the next getTypeface call reload it from assets.
        if (typeface != null) {
            typeface = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (UserManager.getInstance().isVip()) {
            // VIP users have the banner cleared on every resume, so a banner added while the page
            // was paused goes away.
            if (bannerView.getChildCount() > 0) {
                bannerView.removeAllViews()
            }
        }
    }


    companion object {
        private var typeface: Typeface? = null

        /**
         * 懒加载 assets 中的 PingFang 粗体字体
         *
         * @return Typeface
         */
        fun getTypeface(): Typeface {
            if (typeface == null) {
                synchronized(this) {
                    // Checked again inside the lock so threads that passed the first check
                    // together create the font only once.
                    if (typeface == null) {
                        typeface = Typeface.createFromAsset(App.getInstance().assets, "fonts/PingFang_Bold.ttf")
                    }
                }
            }

            // Non-null at this point, because one of the branches above has assigned it.
            return typeface!!
        }

    }
}
