/*
 * Saves a confirmed xi choice for the current case as noteXi. The fragment is refreshed first,
 * then a form request is posted. The reply is handled by inline consumers that follow the same
 * steps as the separate handler classes used for the other values.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

class XiSaveAction(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Function0<Unit> {
    override fun invoke() {
        // The refresh runs before the request, so it happens whether or not the save succeeds.
        fragment.callRefreshWangSuai()
        // RxLife ties the subscription to the fragment's lifecycle; appid, userId and caseId are
        // added as in the sibling save actions.
        RxHttp.postForm("api/baZi/saveCaseRemark")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("caseId", fragment.mModel.baZiUserCase.id)
            .add("noteXi", result)
            .asClass(CSBasicResp::class.java)
            .to(RxLife.to(fragment))
            .subscribe(
                Consumer { basicResp: CSBasicResp ->
                    fragment.callInitData()
                    // callInitData has already run above, so the data is reloaded for both success
                    // and failure.
                    if (basicResp.code == 200) {
                        fragment.callShowSuccessTip(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改成功")
                        val map: MutableMap<Int, String> = HashMap()
                        // Key 2 marks the xi value. For example, saving a value v posts a map {2:
                        // v} with code 100012.
                        map[2] = result
                        EventBus.getDefault().post(EventBusBean(100012, map))
                    } else {
                        // An empty msg gives "修改失败！"; otherwise the server's msg follows "：".
                        fragment.callShowErrorTip(
                            fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                            "修改失败" + if (basicResp.msg.isNullOrEmpty()) "！" else "：" + basicResp.msg
                        )
                    }
                },
                Consumer {
                    // On a network or parsing error the data is still reloaded, and a plain
                    // failure tip is shown with no server message.
                    fragment.callInitData()
                    fragment.callShowErrorTip(
                        fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                        "修改失败"
                    )
                }
            )
    }

}
