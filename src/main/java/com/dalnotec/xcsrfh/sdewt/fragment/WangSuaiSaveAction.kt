/*
 * Sends the chosen value for the current case to the server as noteShuaiwang, after refreshing the
 * fragment. The reply goes to ShuaiWangSaveResponseHandler and errors go to
 * ShuaiWangSaveErrorHandler.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import rxhttp.wrapper.param.RxHttp

class WangSuaiSaveAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Function0<Unit> {
    override fun invoke() {
        // The refresh comes before the request, so it runs even if the save fails.
        fragment.callRefreshWangSuai()
        // RxLife binds the request to the fragment's lifecycle.
        RxHttp.postForm("api/baZi/saveCaseRemark")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseId", fragment.mModel.baZiUserCase.id)
            .add("noteShuaiwang", result)
            .asClass(CSBasicResp::class.java)
            .to(RxLife.to(fragment))
            .subscribe(
                ShuaiWangSaveResponseHandler(fragment,result),
                ShuaiWangSaveErrorHandler(fragment)
            )
    }

}
