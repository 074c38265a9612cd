/*
 * A settings row: text, icon resource, and an optional description.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class SettingModel(var text: String = "", var iconRes: Int = 0, var desc: String? = null)
