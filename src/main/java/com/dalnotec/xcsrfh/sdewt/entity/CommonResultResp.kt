/*
 * A body-less response carrying only a status code and message.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class CommonResultResp(var code: Int = 0, var msg: String = "")
