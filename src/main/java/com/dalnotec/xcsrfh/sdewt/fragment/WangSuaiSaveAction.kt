package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.f_2
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import rxhttp.wrapper.param.s

/**
 * Saves the chosen value as noteShuaiwang, pairing the ShuaiWang response and error handlers.
 */
class WangSuaiSaveAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Function0<Unit> {
    override fun invoke() {
        // This runs before the request, so it happens whatever the outcome.
        fragment.callRefreshWangSuai()
        s.s("api/baZi/saveCaseRemark")
            .w("appid", "YOUR_APP_ID")
            .w("userId", UserManager.getInstance().getUserId())
            .w("caseId", fragment.mModel.baZiUserCase.id)
            .w("noteShuaiwang", result)
            .c(CSBasicResp::class.java)
            .j(f_2.d(fragment))
            .b(
                ShuaiWangSaveResponseHandler(fragment,result),
                ShuaiWangSaveErrorHandler(fragment)
            )
    }

}
