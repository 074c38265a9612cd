package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.R
import h.a.a.c.g_2

class JiSaveErrorHandler(
    private val fragment: CSSimpleInfoFragment
) : g_2<Throwable> {

    /**
     * Thrown errors show plain 修改失败. callInitData still runs first.
     */
    override fun accept(t: Throwable) {
        fragment.callInitData()
        fragment.callSetTagText(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改失败")
    }
}
