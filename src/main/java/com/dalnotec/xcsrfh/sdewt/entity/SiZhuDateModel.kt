package com.dalnotec.xcsrfh.sdewt.entity

/** A date found by the 四柱 search. */
class SiZhuDateModel(var formatDate: String = "")
