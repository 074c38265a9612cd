/*
 * Chooses its pages from the celebrities extra. With it, there is one library fragment per entry
 * of dynasties, using the same names as tab titles. Without it, there is a single
 * RecordDetailFragment with no titles and the tab strip hidden.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.view.View
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.fragment.BaZiLibraryFragment
import com.dalnotec.xcsrfh.sdewt.fragment.RecordDetailFragment
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_case_library.*
import org.jetbrains.anko.startActivity

/**
 * Hosts the case pages of the 我的 tab: 我的案例 (RecordDetailFragment, which has its own group tabs)
 * or 名人案例 (one BaZiLibraryFragment a dynasty).
 */
class CaseLibraryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_case_library

    override fun init() {
        val celebrities = intent.getBooleanExtra("celebrities", false)
        topBar.setTitle(if (celebrities) "名人案例" else "我的案例")
        topBar.addLeftBackImageButton().singleClick { finish() }
        // dynasties supplies both the fragment arguments and the tab titles, so order and count
        // stay in step; adding a name adds a tab.
        val fragments = if (celebrities) dynasties.map { BaZiLibraryFragment.newInstance(it) } else listOf(RecordDetailFragment())
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments, if (celebrities) dynasties else emptyList())
        // The tab strip is bound to the pager only for celebrities; for the single page it is
        // hidden.
        if (celebrities) tabLayout.setViewPager(viewPager) else tabLayout.visibility = View.GONE
    }

    companion object {
        private val dynasties = listOf("宋朝", "明朝", "清朝")

        fun start(context: Context, celebrities: Boolean) {
            context.startActivity<CaseLibraryActivity>("celebrities" to celebrities)
        }
    }
}
