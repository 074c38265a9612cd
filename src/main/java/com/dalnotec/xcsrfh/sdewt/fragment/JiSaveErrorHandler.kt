/*
 * Handles a failed noteJi request: it reloads the fragment's data, then shows a failure tip at the
 * tvShuaiWangValue view.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import com.dalnotec.xcsrfh.sdewt.R
import io.reactivex.rxjava3.functions.Consumer

class JiSaveErrorHandler(
    private val fragment: CSSimpleInfoFragment
) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        fragment.callInitData()
        fragment.callShowErrorTip(fragment.requireView().findViewById(R.id.tvShuaiWangValue), "修改失败")
    }
}
