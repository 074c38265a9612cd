package com.dalnotec.xcsrfh.sdewt.entity.event

import java.io.Serializable

/** Price of a paid service (serverType 5: one case report), handed to the pay screen. */
class ServerPriceConfigModel(var id: Long = 0, var name: String = "", var price: String = "") : Serializable
