/*
 * One past feedback entry: send time, contact, reply with its time, image source.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class FeedbackHistoryModel(
    var createTime: String = "",
    var contactData: String = "",
    var replyMessage: String = "",
    var replyTime: String = "",
    var imgSrc: String = ""
)
