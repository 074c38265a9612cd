/*
 * Response envelope whose data is a list of books.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class BookResp(var code: Int = 0, var msg: String = "", var data: ArrayList<BookModel> = arrayListOf())
