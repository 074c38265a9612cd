/*
 * Built from a Serializable case. The tab hands its own arguments on unchanged to a child report
 * fragment and relays visibility to it.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.os.Bundle
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickCaseModel

/**
 * The 案例解析 tab of a saved chart: hosts CSGenerateReportFragment for the case and passes the
 * tab's visibility on to it.
 */
class CSReportDetailTabFragment : BaseFragment() {

    companion object {
        fun newInstance(model: ComposingStickCaseModel): CSReportDetailTabFragment {
            val fragment = CSReportDetailTabFragment()
            val bundle = Bundle()
            // CSGenerateReportFragment receives this same Bundle, so it finds the case under
            // key_model.
            bundle.putSerializable("key_model", model)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var reportFragment: CSGenerateReportFragment? = null

    override fun getLayoutId(): Int = R.layout.fragment_cs_report_detail_tab

    override fun initWidgets() {
        // After a configuration change the child is restored by the FragmentManager, so it is
        // reused here instead of adding a second copy.
        reportFragment = childFragmentManager.findFragmentById(R.id.flReport) as CSGenerateReportFragment?
            ?: CSGenerateReportFragment().also {
                it.arguments = arguments
                childFragmentManager.beginTransaction().replace(R.id.flReport, it).commit()
            }
    }

    @Suppress("DEPRECATION")
    override fun setUserVisible(visible: Boolean) {
        super.setUserVisible(visible)
        // Relayed through the deprecated userVisibleHint, hence the suppression. Nothing is
        // relayed while reportFragment is still null, before initWidgets.
        reportFragment?.userVisibleHint = visible
    }
}
