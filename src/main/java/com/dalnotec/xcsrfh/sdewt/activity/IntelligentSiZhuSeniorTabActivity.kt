/*
 * Hosts three fragments in a ViewPager tied to a tab strip, titled in the same order as the
 * fragment list. Only the middle fragment receives data: the json_list string passed to start. The
 * other two are built with no arguments.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.TabPagerAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuGanZhiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuGongWeiFragment
import com.dalnotec.xcsrfh.sdewt.fragment.SiZhuLiuTongTabFragment
import com.dalnotec.xcsrfh.sdewt.util.click.singleClick
import kotlinx.android.synthetic.main.activity_intelligent_si_zhu_senior_tab.*
import org.jetbrains.anko.startActivity

/** 智能四柱 of 专业排盘: the 流通 tab also shows 岁运流通 for the exported grid (JSON list of BaZiListOnSiZhuModel). */
class IntelligentSiZhuSeniorTabActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_intelligent_si_zhu_senior_tab

    override fun init() {
        topBar.setTitle("智能四柱")
        topBar.addLeftBackImageButton().singleClick { finish() }
        val fragments = arrayListOf<BaseFragment>(
            SiZhuGongWeiFragment.newInstance(),
            SiZhuLiuTongTabFragment.newInstance(intent.getStringExtra("json_list").orEmpty()),
            SiZhuGanZhiFragment.newInstance()
        )
        // The titles line up with the fragments by index; adding a fragment needs a title in the
        // same place.
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, fragments, listOf("宫位", "流通", "干支"))
        tabLayout.setViewPager(viewPager)
    }

    companion object {
        /**
         * jsonList travels as the json_list extra, the only input this screen reads.
         */
        fun start(context: Context, jsonList: String) {
            context.startActivity<IntelligentSiZhuSeniorTabActivity>("json_list" to jsonList)
        }
    }
}
