/*
 * Stores an edited remark on the current case, shows it in the tv_composing_desc view and posts
 * the updated case on EventBus with code 100013.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.widget.TextView
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import org.greenrobot.eventbus.EventBus

class CaseRemarkChangeListener(
    private val fragment: CSSimpleInfoFragment
) : Function1<String, Unit> {
    override fun invoke(remark: String) {
        fragment.mModel.baZiUserCase.caseRemark = remark
        // A null or empty remark shows the fixed no-remark text after the prefix.
        fragment.requireView().findViewById<TextView>(R.id.tv_composing_desc).text = "排盘备注：" + if (fragment.mModel.baZiUserCase.caseRemark.isNullOrEmpty()) "暂无备注" else fragment.mModel.baZiUserCase.caseRemark
        EventBus.getDefault().post(EventBusBean(100013, fragment.mModel.baZiUserCase))
    }
}
