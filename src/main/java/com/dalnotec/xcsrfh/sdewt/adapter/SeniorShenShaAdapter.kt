/*
 * Binds a grouped list where each row shows a title above its own vertical list of
 * ShenShaChildAdapter rows.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.SeniorShenShaModel

class SeniorShenShaAdapter :
    CheckableAdapter<SeniorShenShaModel, BaseViewHolder>(R.layout.item_senior_shen_sha) {
    override fun convert(holder: BaseViewHolder, item: SeniorShenShaModel) {

        holder.setText(R.id.tvTitle, item.title)

        val rvChildShenSha = holder.getView<RecyclerView>(R.id.rvChildShenSha)

        // A new child adapter and LinearLayoutManager are made on every bind, and setList fills
        // the nested list with this item's list, so nothing from a recycled row's earlier item
        // remains.
        val shenShaChildAdapter = ShenShaChildAdapter()

        rvChildShenSha.layoutManager = LinearLayoutManager(context)
        rvChildShenSha.adapter = shenShaChildAdapter
        shenShaChildAdapter.setList(item.list)
    }
}
