/*
 * Shows a segmented tab bar whose pages are swapped inside the flSiZhuLiuTong container. The first
 * tab is always SiZhuLiuTongFragment. A second tab with SiZhuLiuTongSeniorFragment appears only
 * when the json_list argument is non-empty.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.flyco.tablayout.SegmentTabLayout
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.common.BaseFragment

@SuppressLint("SetTextI18n")
class SiZhuLiuTongTabFragment : BaseFragment() {

    private val fragments = ArrayList<Fragment>()
    private var titles = arrayOf("四柱流通")

    override fun getLayoutId(): Int = com.loepalzo.dieji.R.layout.fragment_si_zhu_liu_tong_tab

    override fun initData() {
        // A missing argument bundle or key becomes an empty string, which leaves only the first
        // tab.
        val jsonList = arguments?.getString("json_list") ?: ""
        initSegmentTabs(jsonList)
    }

    private fun initSegmentTabs(jsonList: String) {
        // titles and fragments are built together, so each title sits at the same index as its
        // page.
        titles = arrayOf("四柱流通")
        fragments.add(SiZhuLiuTongFragment.newInstance())

        if (jsonList.isNotEmpty()) {
            titles = arrayOf("四柱流通", "岁运流通")
            fragments.add(SiZhuLiuTongSeniorFragment.newInstance(jsonList))
        }

        requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).apply {
            // Passes the host activity, the container id and the page list, letting the tab layout
            // switch the pages inside that container.
            setTabData(titles, mActivity as FragmentActivity, com.loepalzo.dieji.R.id.flSiZhuLiuTong, fragments)
        }
    }

    companion object {
        /**
         * Puts the JSON in the fragment's arguments, which initData reads back through the same
         * "json_list" key.
         */
        fun newInstance(jsonList: String): SiZhuLiuTongTabFragment {
            return SiZhuLiuTongTabFragment().apply {
                arguments = Bundle().also { args ->
                    args.putString("json_list", jsonList)
                }
            }
        }
    }
}
