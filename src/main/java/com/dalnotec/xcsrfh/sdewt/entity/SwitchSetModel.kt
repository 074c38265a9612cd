/*
 * Response for the feature switches; data is null unless the JSON sets it.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class SwitchSetModel(var code: Int = 0, var msg: String = "", var data: SwitchSetData? = null)
