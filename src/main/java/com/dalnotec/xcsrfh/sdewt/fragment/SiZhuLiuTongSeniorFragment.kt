/*
 * Turns a JSON list of pillar rows, passed as a fragment argument, into four-pillar models and
 * hands them to a custom view. newInstance stores the JSON; initKotlinWidget shows a toast and
 * stops if the argument is missing or empty. Otherwise it parses the JSON with Gson on the IO
 * dispatcher, then switches to Main to filter, convert and bind the rows. Tapping a text in the
 * view opens a dialog holding one of two description strings.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.common.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.NounParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.entity.SiZhuLiuTongModel
import com.dalnotec.xcsrfh.sdewt.util.data.SiZhuLiuTongRelationsUtils
import kotlinx.android.synthetic.main.fragment_si_zhu_liu_tong.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SiZhuLiuTongSeniorFragment : BaseFragment(){

    companion object {

        fun newInstance(jsonList: String): SiZhuLiuTongSeniorFragment {
            return SiZhuLiuTongSeniorFragment().apply {
                arguments = Bundle().apply {
                    putString("json_list", jsonList)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_si_zhu_liu_tong
    }

    override fun initKotlinWidget() {


        // A missing argument becomes an empty string, so the length check below handles both
        // cases.
        val listDaYunLiuTongString = arguments?.getString("json_list") ?: ""

        if (listDaYunLiuTongString.length==0){
            Toast.makeText(requireActivity(), "暂无大运流通数据", Toast.LENGTH_SHORT).show()
            return
        }


        // 在 IO 线程解析 JSON，再切回主线程刷新视图
        lifecycleScope.launch(Dispatchers.IO) {
            val listDaYunLiuTong = Gson().fromJson<List<BaZiListOnSiZhuModel>>(
                listDaYunLiuTongString,
                object : TypeToken<List<BaZiListOnSiZhuModel>>() {}.type
            )

            withContext(Dispatchers.Main) {

                val listSiZhuLiuTong = ArrayList<SiZhuLiuTongModel>()

                // 末尾 4 项不计入
                val length = listDaYunLiuTong.size - 4

                for ((index, value) in listDaYunLiuTong.withIndex()) {
                    if (!value.isTitle) {
                        if (index < length) {
                            // A fuXin value with no line break is used whole.
                            val fuXinLines = value.fuXin.split("\n")
                            listSiZhuLiuTong.add(
                                SiZhuLiuTongModel(
                                    value.tianGan,
                                    value.diZhi,
                                    value.zhuXin,
                                    // 副星只取第一行
                                    if (fuXinLines.isNotEmpty()) fuXinLines[0] else "",
                                    SiZhuLiuTongRelationsUtils.getRestrictiveRelation(value.tianGan, value.diZhi)
                                )
                            )
                        }
                    }
                }

                viewFourPillars.setListSiZhu(listSiZhuLiuTong)

                viewFourPillars.setOnTextClickListener { text ->
                    var textDesc = ""
                    // Any tapped text other than this one gets the second description.
                    if (TextUtils.equals(text, "截脚")) {
                        textDesc = getString(R.string.text_desc_jie_jiao)
                    } else textDesc = getString(R.string.text_desc_gai_tou)
                    NounParaphraseDialog(this@SiZhuLiuTongSeniorFragment.mContext, text, textDesc).show()
                }

            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
