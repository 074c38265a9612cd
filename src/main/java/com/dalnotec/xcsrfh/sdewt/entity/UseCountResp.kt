/*
 * Response holding the remaining count; object is backquoted because it is a Kotlin keyword.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class UseCountResp(var code: Int = 0, var msg: String = "", var `object`: UseCountModel? = null)
