/*
 * Builds a two-page screen: a horizontal RecyclerView tab strip above a view pager holding two
 * child fragments, with the top bar titled in initData. initViewPager runs before initTabBar, so
 * the pager's listener must check that tabAdapter exists before touching it. A tab click moves the
 * checked tab and scrolls the pager to that page. Selecting a page moves the checked tab back in
 * step. Swiping or switching pages first hides any visible soft keyboard, using the top bar as the
 * view handed to the keyboard helper.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.common.BaseFragment
import com.dalnotec.xcsrfh.sdewt.adapter.CheckableAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter

class MainFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return com.loepalzo.dieji.R.layout.fragment_main
    }

    /**
     * Tab cell that stacks a selected label, a normal label and an indicator, and shows one state
     * by toggling visibility. It compares the item's position with baseCheckPosition. INVISIBLE
     * keeps the hidden views' space, so a cell keeps its size when it is checked or unchecked.
     */
    class TabAdapter : CheckableAdapter<String, BaseViewHolder>(com.loepalzo.dieji.R.layout.item_main_tab) {

        override fun convert(holder: BaseViewHolder, item: String) {
            val tv_tab_sel = holder.getView<TextView>(com.loepalzo.dieji.R.id.tv_tab_sel)
            val tv_tab_nor = holder.getView<TextView>(com.loepalzo.dieji.R.id.tv_tab_nor)
            val iv_indicator = holder.getView<ImageView>(com.loepalzo.dieji.R.id.iv_indicator)

            if (getItemPosition(item) == baseCheckPosition) {
                tv_tab_sel.visibility = View.VISIBLE
                tv_tab_nor.visibility = View.INVISIBLE
                iv_indicator.visibility = View.VISIBLE
            } else {
                tv_tab_sel.visibility = View.INVISIBLE
                tv_tab_nor.visibility = View.VISIBLE
                iv_indicator.visibility = View.INVISIBLE
            }

            // Both labels always carry the same text; only their visibility differs between
            // states.
            tv_tab_nor.text = item
            tv_tab_sel.text = item
        }
    }

    private lateinit var tabAdapter: TabAdapter

    private fun getHostActivity(): Activity? {
        return mActivity
    }

    override fun initData() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("排盘")

        initViewPager()

        initTabBar()
    }

    private fun initTabBar() {
        tabAdapter=TabAdapter()
        // Checks tab 0 before any data is set, matching the first page that initViewPager opens.
        tabAdapter.updateCheckPosition(0)
        val itemAnimator: SimpleItemAnimator =
            requireView().findViewById<RecyclerView>(R.id.rv_tabs).getItemAnimator() as SimpleItemAnimator
        // Turns off RecyclerView's change animation, so redrawing the old and new checked cells
        // does not cross-fade. The cast assumes the default animator is a SimpleItemAnimator.
        itemAnimator.setSupportsChangeAnimations(false)
        requireView().findViewById<RecyclerView>(R.id.rv_tabs).setAdapter(tabAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_tabs).setLayoutManager(
            LinearLayoutManager(
                mContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )

        tabAdapter.setOnItemClickListener((object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Acts only when updateCheckPosition returns true; otherwise the keyboard and the
                // pager are left as they are.
                if (tabAdapter.updateCheckPosition(position)) {
                    if (QMUIKeyboardHelper.isKeyboardVisible(getHostActivity())) {
                        QMUIKeyboardHelper.hideKeyboard(requireView().findViewById<QMUITopBarLayout>(R.id.topBar))
                    }
                    // Scrolls smoothly to the page. The resulting onPageSelected calls
                    // updateCheckPosition again with the same position.
                    requireView().findViewById<QMUIViewPager>(R.id.viewPager).setCurrentItem(position, true)
                }
            }
        }))

        // Labels are in pager order: index 0 is ComposingStickFragment and index 1 is
        // QiMenDunJiaFragment, so a click position maps directly to a page index.
        tabAdapter.setNewInstance(
            arrayListOf(
                "八字排盘",
                "奇门遁甲",
            )
        )
    }

    private fun initViewPager() {
        // 初始化Fragment列表
        val fragments = ArrayList<com.dalnotec.xcsrfh.sdewt.base.BaseFragment>()
        fragments.add(ComposingStickFragment())
        fragments.add(QiMenDunJiaFragment())

        // 设置PagerAdapter
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setAdapter(TabPagerAdapter(childFragmentManager, fragments))
        // The limit equals the page count (2), so both child fragments stay alive while the other
        // page is shown.
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setOffscreenPageLimit(fragments.size)

        // 设置页面滚动监听
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled fires on every frame of a drag, so the keyboard is dismissed as
                // soon as a swipe begins.
                if (QMUIKeyboardHelper.isKeyboardVisible(getHostActivity())) {
                    QMUIKeyboardHelper.hideKeyboard(requireView().findViewById<QMUITopBarLayout>(R.id.topBar))
                }
            }

            override fun onPageSelected(position: Int) {
                // 页面被选中后的操作；标签栏在页面之后才初始化
                if (this@MainFragment::tabAdapter.isInitialized) {
                    tabAdapter.updateCheckPosition(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // 页面滚动状态改变后的操作
            }
        })

        // Opens on the first page (八字排盘), the tab initTabBar checks. The tab bar does not exist
        // yet, so the guarded listener leaves tab selection to initTabBar.
        requireView().findViewById<QMUIViewPager>(R.id.viewPager).setCurrentItem(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
