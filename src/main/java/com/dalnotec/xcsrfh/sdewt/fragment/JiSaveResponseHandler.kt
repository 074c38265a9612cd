/*
 * Handles the server reply to a noteJi save. Fragment data is reloaded first on every reply. Code
 * 200 shows a success tip and posts the value; any other code shows an error tip.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus

class JiSaveResponseHandler(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Consumer<CSBasicResp> {
    override fun accept(resp: CSBasicResp) {
        fragment.callInitData()
        if (resp.code == 200) {
            fragment.callShowSuccessTip(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改成功")
            // Posts a one-entry map keyed 3 with code 100012. The sibling handlers use keys 0, 1
            // and 2.
            val map: MutableMap<Int, String> = HashMap()
            map[3] = result
            EventBus.getDefault().post(EventBusBean(100012, map))
        } else {
            // With no msg the tip ends in "！", otherwise in "：" plus the server message.
            fragment.callShowErrorTip(
                fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                "修改失败" + if (resp.msg.isNullOrEmpty()) "！" else "：" + resp.msg
            )
        }
    }

}
