/*
 * Lists VIP goods and gives the row at baseCheckPosition, which starts at 0, its own background.
 * Each row shows the price, the struck-through original price, the name and the remark.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.VipGoodsModel

class VipGoodsAdapter : CheckableAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_pay) {

    init {
        baseCheckPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        // The check compares positions, so a change to baseCheckPosition shows only after the rows
        // are bound again.
        if(getItemPosition(item) == baseCheckPosition){
            holder.setBackgroundResource(R.id.viewBg, R.drawable.bg_dialog)
        }else{
            holder.setBackgroundResource(R.id.viewBg, R.mipmap.bp_vip_nor)
        }

        holder.setText(R.id.tvPrice, item.productPrice)
        val tvOriginalPrice = holder.getView<TextView>(R.id.tvOriginalPrice)
        // OR-ing the flag leaves the other paint flags intact, and repeating it on rebind changes
        // nothing.
        tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.setText(R.id.tvOriginalPrice, "原价:¥" + item.productOriginalPrice)
        holder.setText(R.id.tvVipType, item.productName)
        holder.setText(R.id.tvVipTips, item.remark)
    }

}
