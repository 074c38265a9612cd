package com.dalnotec.xcsrfh.sdewt.entity

/** A case report; reportStatus 1 ready, 0 generating, -1 failed, -2 none. */
class ReportDetailModel(
    var reportStatus: Int = 0,
    var dateFormat: String = "",
    var solarTimeText: String = "",
    var animal: String = "",
    var baZi: CSBasicModel.BaZi = CSBasicModel.BaZi(),
    var baZiOpinion: CSBasicModel.BaZiOpinion = CSBasicModel.BaZiOpinion(),
    var baZiVos: ArrayList<BaZiListOnSiZhuModel> = arrayListOf(),
    var paiPanReport: PaiPanReport = PaiPanReport()
) {
    /** The report text as HTML. */
    class PaiPanReport(var report: String = "")
}
