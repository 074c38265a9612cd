/*
 * Shows each string as a title and a value split at its ASCII colons.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

/**
 *  五运六气
 */
class WuYunAdapter : CheckableAdapter<String, BaseViewHolder>(R.layout.item_wu_yun) {

    override fun convert(holder: BaseViewHolder, item: String) {

        // Only the first two pieces are shown, so "a:b:c" becomes "a：" and "b". A string without a
        // colon sets neither view.
        val parts = item.split(":")
        if(parts.isNotEmpty() && parts.size >= 2){

            holder.setText(R.id.tvTitle,parts[0]+"：")
            holder.setText(R.id.tvValue,parts[1])

        }


    }

}
