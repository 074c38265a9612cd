/*
 * A callback that does nothing. RecordDetailFragment uses it as initTitle's default and compares
 * against it with === to tell whether the caller passed a callback of its own.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

internal object EmptyTitleCallback : () -> Unit {
    override fun invoke() {

    }

}
