package com.dalnotec.xcsrfh.sdewt.entity

/** Where a book was left off: chapter and sub chapter titles. */
class BookReadRecordModel(var directoryTitle: String = "", var directorySubTitle: String = "")
