package com.dalnotec.xcsrfh.sdewt.loginAndVip.ui

/** The VIP purchase page is the VIP centre. */
typealias VipPayActivity = VipCenterActivity
