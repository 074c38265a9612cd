/*
 * Hosts two child note pages in a view pager driven by a SlidingTabLayout built from the titles
 * list. It tracks the page on screen in currentFragment and, on each page change, calls
 * setUserVisible(false) on the old page and setUserVisible(true) on the new one. When the host
 * itself is told it is visible or hidden, it passes that on only to the current child.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.common.BaseFragment
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter

class NoteFragment : BaseFragment() {
    private var currentFragment: com.dalnotec.xcsrfh.sdewt.base.BaseFragment? = null
    override fun getLayoutId(): Int {
        return com.loepalzo.dieji.R.layout.fragment_note
    }

    private lateinit var pagerAdapter: TabPagerAdapter
    private val fragments = ArrayList<com.dalnotec.xcsrfh.sdewt.base.BaseFragment>()
    private val titles = arrayListOf<String>(
        "信息记录",
        "断事笔记"
    )

    private fun initViewPager() {
        // 初始化Fragment列表

        fragments.add(NoteInfoRecordFragment())
        fragments.add(NoteDuanShiFragment())

        // titles is in the same order as fragments, and the tab layout reads its labels from this
        // adapter.
        pagerAdapter = TabPagerAdapter(childFragmentManager, fragments, titles)
        // 设置PagerAdapter
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setAdapter(pagerAdapter)

        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setOffscreenPageLimit(fragments.size)

        // Binds the tabs after the adapter is set, because the tab layout builds its tabs from the
        // pager's adapter.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById<QMUIViewPager>(R.id.viewPager))


        // 设置默认选中的Tab
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setCurrentTab(0)
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setCurrentItem(0)

        // 设置页面滚动监听
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // 可以处理页面滚动时的逻辑，但通常不需要
            }

            override fun onPageSelected(position: Int) {
                // 页面被选中后的操作
                if (fragments.size==0) {
                    return
                }
                //未刷新
                if (currentFragment == fragments[position]) {
                    return
                }
                currentFragment?.setUserVisible(false)
                currentFragment = fragments[position]
                currentFragment?.setUserVisible(true)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // 页面滚动状态改变后的操作
            }
        })
        currentFragment = fragments[0]
    }

    override fun setUserVisible(visible: Boolean) {
        if (!visible) {
            currentFragment?.setUserVisible(visible)
        }else{
            currentFragment?.setUserVisible(visible)
        }
    }

    override fun initData() {
        initViewPager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
