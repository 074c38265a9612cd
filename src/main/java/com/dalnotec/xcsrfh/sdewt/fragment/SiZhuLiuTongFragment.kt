/*
 * Holds storedChart, which the 干支, 宫位 and 流通 pages all use, along with the 流通 page. The page maps
 * each pillar to its 干, 支, zhuXin, the first line of fuXin and the restrictive relation of its 干
 * and 支. Tapping 截脚 or 盖头 opens that term's explanation.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.content.Context
import com.google.gson.Gson
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.NounParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import kotlinx.android.synthetic.main.fragment_si_zhu_liu_tong.*

/** The chart the detail screen stored last, or null before one was loaded. */
internal fun Context.storedChart(): CSBasicModel? = Gson().fromJson(
    SpHelper(this, "sp_name_cs_detail_data").getString("key_composing_stick_model", ""), CSBasicModel::class.java
)

/** 四柱流通 of the stored chart; tapping 截脚 or 盖头 explains it. */
class SiZhuLiuTongFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_si_zhu_liu_tong

    override fun initKotlinWidget() {
        val model = mContext.storedChart() ?: return
        viewFourPillars.setListSiZhu(model.baZiListOnSiZhu.map {
            // Only the text before the first newline of fuXin is shown, and a fuXin with no
            // newline is shown whole.
            SiZhuLiuTongModel(it.tianGan, it.diZhi, it.zhuXin, it.fuXin.split("\n")[0],
                SiZhuLiuTongRelationsUtils.getRestrictiveRelation(it.tianGan, it.diZhi))
        })
        // Any tapped text other than 截脚 gets the 盖头 explanation.
        viewFourPillars.setOnTextClickListener { text ->
            val desc = getString(if (text == "截脚") R.string.text_desc_jie_jiao else R.string.text_desc_gai_tou)
            NounParaphraseDialog(mContext, text, desc).show()
        }
    }

    companion object {
        fun newInstance() = SiZhuLiuTongFragment()
    }
}
