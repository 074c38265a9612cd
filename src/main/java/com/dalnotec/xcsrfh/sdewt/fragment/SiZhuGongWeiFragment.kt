/*
 * Shows the stored chart's pillars in a four-column 宫位 grid, and hands the adapter null when no
 * chart is stored.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import androidx.recyclerview.widget.GridLayoutManager
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.adapter.GongWeiAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_si_zhu_gong_wei.*

/** 宫位 of the stored chart's four pillars. */
class SiZhuGongWeiFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_si_zhu_gong_wei

    override fun initKotlinWidget() {
        val adapter = GongWeiAdapter()
        rvGongWei.layoutManager = GridLayoutManager(mContext, 4)
        rvGongWei.adapter = adapter
        adapter.setList(mContext.storedChart()?.baZiListOnSiZhu)
    }

    companion object {
        fun newInstance() = SiZhuGongWeiFragment()
    }
}
