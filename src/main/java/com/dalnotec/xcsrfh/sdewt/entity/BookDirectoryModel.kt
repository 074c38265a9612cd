package com.dalnotec.xcsrfh.sdewt.entity

import java.io.Serializable

/** A chapter of a book with the titles of its sub chapters. */
class BookDirectoryModel(var title: String = "", var childTileList: ArrayList<String> = arrayListOf()) : Serializable
