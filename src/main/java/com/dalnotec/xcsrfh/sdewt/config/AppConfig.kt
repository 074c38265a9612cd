package com.dalnotec.xcsrfh.sdewt.config

import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App

object AppConfig {

    /** A build for a domestic store; the "google" or "overseas" channels are the overseas builds. */
    @JvmStatic
    fun isDomestic(): Boolean {
        val channel = App.getContext().getString(R.string.channel).lowercase()
        return !channel.startsWith("google") && channel != "overseas"
    }
}
