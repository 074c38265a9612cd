package com.dalnotec.xcsrfh.sdewt.entity

/** A 生日吉神 line split into its label and value. */
class BirthplaceModel(var title: String = "", var value: String = "")
