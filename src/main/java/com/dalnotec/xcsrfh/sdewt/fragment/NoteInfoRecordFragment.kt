package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import kotlinx.android.synthetic.main.fragment_note_info_record.*

/**
 * 信息记录: the case's recorded information, from the chart the detail screen saved and the
 * sex and birthplace it was opened with.
 */
@SuppressLint("SetTextI18n")
class NoteInfoRecordFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_note_info_record

    override fun initData() {
        bindInfo()
    }

    // The remark can change on the 基本信息 tab, so the saved chart is read again when shown.
    override fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible && tvName != null) bindInfo()
    }

    private fun bindInfo() {
        val json = SpHelper(mContext, "sp_name_cs_detail_data").getString("key_composing_stick_model", "")
        val model: CSBasicModel = Gson().fromJson(json, CSBasicModel::class.java) ?: return
        val intent = mActivity.intent
        val case = model.baZiUserCase
        val name = if (case?.caseName.isNullOrEmpty()) intent.getStringExtra("key_case_name").orEmpty() else case.caseName
        val bz = model.baZi
        tvName.text = "姓名：$name"
        tvSex.text = "性别：" + AlmanacUtil.indexToSex(intent.getIntExtra("key_sex", 0))
        tvSolarDate.text = "公历：" + model.dateFormat
        tvLunarDate.text = "农历：" + bz.lunarDateFormat
        tvAddress.text = "出生地：" + intent.getStringExtra("key_address").orEmpty().ifEmpty { "暂无" }
        tvPillars.text = "四柱：${bz.tianGanYear}${bz.diZhiYear} ${bz.tianGanMonth}${bz.diZhiMonth} " +
                "${bz.tianGanDay}${bz.diZhiDay} ${bz.tianGanHour}${bz.diZhiHour}"
        tvRemark.text = "备注：" + if (case?.caseRemark.isNullOrEmpty()) "暂无备注" else case.caseRemark
    }
}
