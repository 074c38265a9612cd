package com.dalnotec.xcsrfh.sdewt.entity

/** An id/title choice in a list; select marks the chosen one. */
class CommonModel(var id: Int = 0, var title: String = "", var select: Boolean = false)
