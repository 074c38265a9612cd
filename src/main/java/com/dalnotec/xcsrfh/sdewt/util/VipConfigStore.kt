/*
 * Holds a single VipConfigModel in memory, starting as null, with static accessors that Java
 * callers can use.
 */
package com.dalnotec.xcsrfh.sdewt.util

import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.VipConfigModel

object VipConfigStore {
    private var vipConfig: VipConfigModel? = null

    @JvmStatic
    fun getVipConfig(): VipConfigModel? {
        return vipConfig
    }


    @JvmStatic
    fun setVipConfig(value:VipConfigModel?){
        vipConfig = value
    }

}
