/*
 * Binds one row with its TianGanDiZhi text and a FlexboxLayout holding one tag view per entry in
 * shenShaVoList. Each tag is inflated fresh and labelled with its name. It also gets a
 * ShenShaTagClickListener that opens that entry's explanation dialog, taking its context from this
 * adapter.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SeniorShenShaChildModel

class ShenShaChildAdapter :
    CheckableAdapter<SeniorShenShaChildModel, BaseViewHolder>(R.layout.item_senior_shen_sha_chlid) {
    override fun convert(holder: BaseViewHolder, item: SeniorShenShaChildModel) {

        holder.setText(R.id.tvTianGanDiZhi, item.tianGanDiZhi)

        val flexboxLayout = holder.getView<FlexboxLayout>(R.id.flexboxLayout)

        // Clears the tags left from the row this holder showed before; without it, tags would pile
        // up on each rebind.
        flexboxLayout.removeAllViews()
        item.shenShaVoList.forEach {
            // Inflated with a null parent, so layout_ attributes on the tag layout's root are not
            // applied and FlexboxLayout gives the view default layout params.
            val viewShenSha = LayoutInflater.from(context)
                .inflate(R.layout.item_shen_sha_tag, null, false)
            val tvShenShaTag = viewShenSha.findViewById<TextView>(R.id.tvShenShaTag)
            tvShenShaTag.text = it.shenShaName
            tvShenShaTag.setOnClickListener(ShenShaTagClickListener(tvShenShaTag, 400L, this, it))

            flexboxLayout.addView(viewShenSha)
        }
    }
}
