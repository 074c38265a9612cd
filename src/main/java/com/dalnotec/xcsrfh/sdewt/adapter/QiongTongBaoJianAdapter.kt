/*
 * Shows classical text entries, hides the name when it is empty and shows or hides the translation
 * rows for the whole list at once.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.QiongTongBaoJianModel

class QiongTongBaoJianAdapter : CheckableAdapter<QiongTongBaoJianModel, BaseViewHolder>(R.layout.item_qiong_tong_bao_jian) {

    private var showTranslate  = false

    override fun convert(holder: BaseViewHolder, item: QiongTongBaoJianModel) {

        holder.setText(R.id.tvGuWenTitle, item.name)
        holder.setGone(R.id.tvGuWenTitle, TextUtils.isEmpty(item.name))
        holder.setText(R.id.tvGuWenContent, item.sentence)

        // Both translation views are shown or hidden together, and the translation text is set
        // only while they are shown.
        if(showTranslate){
            holder.setGone(R.id.tvTranslateTitle,false)
            holder.setGone(R.id.tvTranslateContent,false)
            holder.setText(R.id.tvTranslateContent,item.translate)
        }else{
            holder.setGone(R.id.tvTranslateTitle,true)
            holder.setGone(R.id.tvTranslateContent,true)
        }
    }

    /**
     * Passing data back to setList rebinds every row, so the new flag shows at once.
     */
    fun setShowTranslate(showTranslate:Boolean){
        this.showTranslate = showTranslate
        setList(data)
    }


}
