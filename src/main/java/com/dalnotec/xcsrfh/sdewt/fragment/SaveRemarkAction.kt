package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.f_2
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp

import rxhttp.wrapper.param.s

/**
 * 保存格局备注操作。
 * 确认后调用，提交格局备注到 API。
 */
internal class SaveRemarkAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String,
) : () -> Unit {

    override fun invoke() {
        // Refresh runs before the request is sent, so it happens whether or not the save later
        // succeeds.
        fragment.callRefreshWangSuai()
        val http = s.s("api/baZi/saveCaseRemark")
        http.w("appid", "YOUR_APP_ID")
        http.w("userId", UserManager.getInstance().getUserId())
        val model = fragment.mModel
        http.w("caseId", model.baZiUserCase.id)
        // Empty when nothing was selected; it is sent as-is.
        http.w("noteGeju", result)
        http.c(CSBasicResp::class.java)
            .j(f_2.d(fragment)).b(
            SaveResponseHandler(fragment, result),
            SaveErrorConsumer(fragment)
        )
    }
}
