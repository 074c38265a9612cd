package com.dalnotec.xcsrfh.sdewt

import com.dalnotec.xcsrfh.sdewt.activity.MySettingActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import org.greenrobot.eventbus.EventBus

class EventManager private constructor() {

    /** Asks every open page to refresh the user's login and VIP state. */
    fun sendEvent() {
        EventBus.getDefault().post(UserEvent())
    }

    /** Clears the customer-service unread count shown in the settings and mine pages. */
    fun clear() {
        MySettingActivity.getUnreadLiveData().postValue(0)
    }

    companion object {
        private val INSTANCE = EventManager()

        @JvmStatic
        fun getInstance(): EventManager = INSTANCE
    }
}
