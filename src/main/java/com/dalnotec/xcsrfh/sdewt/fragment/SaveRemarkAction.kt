/*
 * Saves the confirmed pattern remark. It refreshes the display, then posts the case id and choice
 * as a form. The parsed response goes to SaveResponseHandler, and errors go to SaveErrorConsumer.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp

import rxhttp.wrapper.param.RxHttp

/**
 * 保存格局备注操作。
 * 确认后调用，提交格局备注到 API。
 */
internal class SaveRemarkAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String,
) : () -> Unit {

    override fun invoke() {
        // This runs before the request, so the refresh happens whether or not the save succeeds.
        fragment.callRefreshWangSuai()
        val http = RxHttp.postForm("api/baZi/saveCaseRemark")
        http.add("appid", "YOUR_APP_ID")
        http.add("userId", UserManager.getInstance().getUserId())
        http.add("caseId", fragment.mModel.baZiUserCase.id)
        http.add("noteGeju", result)
        http.asClass(CSBasicResp::class.java)
            .to(RxLife.to(fragment)).subscribe(
            SaveResponseHandler(fragment, result),
            SaveErrorConsumer(fragment)
        )
    }
}
