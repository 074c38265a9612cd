/*
 * Response carrying one service price, null unless the JSON sets it.
 */
package com.dalnotec.xcsrfh.sdewt.entity.event

class ServerPriceConfigResp(var code: Int = 0, var msg: String = "", var data: ServerPriceConfigModel? = null)
