package com.dalnotec.xcsrfh.sdewt.loginAndVip.model

/** Posted on EventBus when the user's login or VIP state changes. */
class UserEvent
