package com.dalnotec.xcsrfh.sdewt.entity

/** A picked feedback image, or the add button when isAdd. */
class FeedbackImgModel(var isAdd: Boolean = false, var mediaModel: Media = Media()) {
    class Media(var path: String = "")
}
