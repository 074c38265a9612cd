package com.dalnotec.xcsrfh.sdewt.adapter

/** The goods list of the VIP centre is the checkable goods adapter. */
typealias VipConfigAdapter = VipGoodsAdapter
