/*
 * Response envelope whose obj is the book's list of chapters.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class BookDirectoryResp(var code: Int = 0, var msg: String = "", var obj: ArrayList<BookDirectoryModel> = arrayListOf())
