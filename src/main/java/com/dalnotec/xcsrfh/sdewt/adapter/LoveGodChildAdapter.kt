/*
 * Turns each element string into an icon. Strings of two or more characters lose their first
 * character, the remaining text is mapped to one of five drawables, and the image is cleared when
 * nothing matches.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R

/**
 * 喜用神 - 子级
 */
class LoveGodChildAdapter : CheckableAdapter<String, BaseViewHolder>(R.layout.item_love_god_child) {


    /**
     * 根据五行 获取表示式icon
     */
    @DrawableRes
    private fun getGodIconRes(wuXing: String): Int {
        // Only the five single characters match; anything else returns -1, which convert treats as
        // no icon.
        return when (wuXing) {
            "木" -> R.mipmap.icon_god_wood
            "火" -> R.mipmap.icon_god_fire
            "土" -> R.mipmap.icon_god_earth
            "金" -> R.mipmap.icon_god_glod
            "水" -> R.mipmap.icon_god_water
            else -> -1
        }
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        var wuXing = item
        // For example, "X木" becomes "木" and gets the wood icon. A three-character string keeps two
        // characters and so matches nothing.
        if (wuXing.length >= 2) {
            wuXing = wuXing.substring(1, wuXing.length)
        }
        val iconRes = getGodIconRes(wuXing)
        // With no icon, the image is cleared.
        if (iconRes != -1) {
            holder.setImageResource(R.id.ivGod, iconRes)
        } else {
            holder.setImageDrawable(R.id.ivGod, null)
        }
    }
}
