/*
 * Handles a save reply in the same way as the other response handlers. Fragment data is reloaded,
 * then code 200 shows a success tip and posts the value, and any other code shows an error tip.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.EventBus

class SaveResponseHandler(
    private val fragment: CSSimpleInfoFragment,
    private val result: String
) : Consumer<CSBasicResp> {
    override fun accept(resp: CSBasicResp) {
        fragment.callInitData()
        if (resp.code == 200) {
            fragment.callShowSuccessTip(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改成功")
            val map: MutableMap<Int, String> = HashMap()
            // Key 1 tells this event apart from the ones keyed 0, 2 and 3, all posted with code
            // 100012.
            map[1] = result
            EventBus.getDefault().post(EventBusBean(100012, map))
        } else {
            // A non-200 reply with empty msg gives "修改失败！"; msg "x" gives "修改失败：x".
            fragment.callShowErrorTip(
                fragment.requireView().findViewById(R.id.tvShuaiWangValue),
                "修改失败" + if (resp.msg.isNullOrEmpty()) "！" else "：" + resp.msg
            )
        }
    }

}
