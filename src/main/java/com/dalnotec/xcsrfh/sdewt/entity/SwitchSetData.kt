package com.dalnotec.xcsrfh.sdewt.entity

/** Feature switches and pay settings from api/switch/getSwitchValueByParam. */
class SwitchSetData(
    var is_show_func: Boolean = false,
    var is_audit_mode: Boolean = false,
    var if_need_vip: Boolean = false,
    var is_have_he_pan: Boolean = false,
    var is_have_pai_pan_report: Boolean = false,
    var is_have_pai_pan_report_detail: Boolean = false,
    var is_have_pai_pan_vip: Boolean = false,
    var is_show_gu_zhong: Boolean = false,
    var is_show_lucky_day: Boolean = false,
    var is_show_he_pan_paraphrase: Boolean = false,
    var is_show_ba_zi_library_child: Boolean = false,
    var is_show_ancient_book: Boolean = false,
    var is_show_pai_pan_pdf: Boolean = false,
    var is_show_hour_detail: Boolean = false,
    var is_show_person_calender: Boolean = false,
    var is_show_install: Boolean = false,
    var is_show_update_version: Boolean = false,
    var payMethod: Int = 1,
    var wxPayMethod: Int = 1,
    var payReferer: String = ""
)
