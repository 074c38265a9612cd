/*
 * Handles a failed remark save by reloading the fragment's data and then showing a failure tip.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.widget.TextView

import com.dalnotec.xcsrfh.sdewt.R

import io.reactivex.rxjava3.functions.Consumer

/**
 * 保存格局备注失败回调。
 */
internal class SaveErrorConsumer(private val fragment: CSSimpleInfoFragment) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        fragment.callInitData()
        // The nullable cast lets a missing view pass through as null instead of throwing.
        fragment.callShowErrorTip(fragment.findCachedViewById(R.id.tvShuaiWangValue) as TextView?, "修改失败")
    }
}
