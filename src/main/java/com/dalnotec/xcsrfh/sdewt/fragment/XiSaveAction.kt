package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.f_2
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import h.a.a.c.g_2
import org.greenrobot.eventbus.c
import rxhttp.wrapper.param.s

/**
 * Confirm callback that saves the chosen Xi value as noteXi on the current case. An empty result
 * is sent as it is, not replaced by the displayed default.
 */
class XiSaveAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Function0<Unit> {
    override fun invoke() {
        // This runs before the request is built, so it happens whether or not the save succeeds.
        fragment.callRefreshWangSuai()
        s.s("api/baZi/saveCaseRemark")
            .w("appid", "YOUR_APP_ID")
            .w("userId", UserManager.getInstance().getUserId())
            .w("caseId", fragment.mModel.baZiUserCase.id)
            .w("noteXi", result)
            .c(CSBasicResp::class.java)
            .j(f_2.d(fragment))
            .b(
                g_2 { basicResp: CSBasicResp ->
                    fragment.callInitData()
                    // Only code 200 counts as success. Any other code shows 修改失败, plus the server
                    // msg after "：" when there is one, else "！".
                    if (basicResp.code == 200) {
                        fragment.callSetTagTextAlt(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改成功")
                        val map: MutableMap<Int, String> = HashMap()
                        // Key 2 marks the Xi field in the shared 100012 event map.
                        map[2] = result
                        c.c().l(EventBusBean(100012, map))
                    } else {
                        fragment.callSetTagText(
                            this@XiSaveAction.fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                            "修改失败" + if (basicResp.msg.isNullOrEmpty()) "！" else "：" + basicResp.msg
                        )
                    }
                },
                g_2 {
                    // A thrown error shows the bare failure text, with no server message.
                    fragment.callInitData()
                    fragment.callSetTagText(
                        this@XiSaveAction.fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                        "修改失败"
                    )
                }
            )
    }

}
