/*
 * Binds each favourable-element entry as a title with a trailing colon, its analysis text, and a
 * five-column grid of icons. The icons are built from the xiYonShen string split on 、.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.entity.XiYongShenModel

/**
 * 喜用神
 */
class LoveGodAdapter : CheckableAdapter<XiYongShenModel, BaseViewHolder>(R.layout.item_love_god) {


    override fun convert(holder: BaseViewHolder, item: XiYongShenModel) {
        // The colon is appended here, so the title itself should not end with one.
        holder.setText(R.id.tvTitle, "${item.title}:")
        holder.setText(R.id.tvDesc, item.xiYonShenAnalysis)
        val rvLoveGodImg = holder.getView<RecyclerView>(R.id.rvLoveGodImg)
        // Each entry becomes one grid cell for LoveGodChildAdapter. For example, "木、火" gives two
        // cells, and an empty string gives one empty entry.
        val images = item.xiYonShen.split("、")
        if (images.isEmpty()) {
            rvLoveGodImg.visibility = View.GONE
        } else {
            rvLoveGodImg.visibility = View.VISIBLE
            // A new child adapter and layout manager are created on every bind, with five cells
            // per row; the spacing is added once per view.
            val loveGodChildAdapter = LoveGodChildAdapter()
            rvLoveGodImg.layoutManager = GridLayoutManager(context, 5)
            if (rvLoveGodImg.itemDecorationCount == 0) rvLoveGodImg.addItemDecoration(GridSpaceItemDecoration(5, 0, 10))
            rvLoveGodImg.adapter = loveGodChildAdapter
            loveGodChildAdapter.setList(images)
        }

    }
}
