/*
 * A feedback category that holds only its display text.
 */
package com.dalnotec.xcsrfh.sdewt.entity

class FeedbackTypeModel(var content: String = "")
