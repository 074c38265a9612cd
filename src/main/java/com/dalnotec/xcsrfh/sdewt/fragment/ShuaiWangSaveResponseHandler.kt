/*
 * Handles the server reply to a noteShuaiwang save. The fragment is reloaded on every reply. Code
 * 200 shows a success tip and posts the saved value; any other code shows an error tip.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus

class ShuaiWangSaveResponseHandler(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Consumer<CSBasicResp> {
    override fun accept(resp: CSBasicResp) {
        fragment.callInitData()
        if (resp.code == 200) {
            fragment.callShowSuccessTip(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改成功")
            val map: MutableMap<Int, String> = HashMap()
            // Key 0 marks the shuai-wang value in the map, which is posted with code 100012.
            map[0] = result
            EventBus.getDefault().post(EventBusBean(100012, map))
        } else {
            // A null or empty msg ends the tip with "！"; otherwise "：" and the server's text are
            // appended.
            fragment.callShowErrorTip(
                fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                "修改失败" + if (resp.msg.isNullOrEmpty()) "！" else "：" + resp.msg
            )
        }
    }

}
