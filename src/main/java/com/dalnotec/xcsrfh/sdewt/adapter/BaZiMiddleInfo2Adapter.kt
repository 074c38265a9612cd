/*
 * Binds one row into item_cs_middle_info2, which has five cells: fu xing, xing yun, kong wang, na
 * yin and shen sha. Title rows turn all five cells gray 14sp. Data rows rebuild fu xing as
 * line-broken text and shen sha as a list of clickable names. Each name opens
 * `HtmlParaphraseDialog` with that entry's paraphrase. The fu xing and shen sha cell heights come
 * from two line counts that the caller sets through the setters before binding. The shen sha cell
 * is gone whenever `FuncSwitchUtils.isShowFunc()` is false.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.DensityUtil
import com.dalnotec.xcsrfh.sdewt.dialog.HtmlParaphraseDialog
import com.dalnotec.xcsrfh.sdewt.entity.BaZiListOnSiZhuModel
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.SpanUtils

class BaZiMiddleInfo2Adapter :
    CheckableAdapter<BaZiListOnSiZhuModel, BaseViewHolder>(R.layout.item_cs_middle_info2) {

    /**
     * Stays 1 until `setFuXingLineCount` is called; at 1 or less the cell uses a fixed 28 dp
     * height.
     */
    private var fuXingLineCount: Int = 1

    private var shenShaLineCount: Int = 1
    override fun convert(holder: BaseViewHolder, item: BaZiListOnSiZhuModel) {
        val tvFuXing = holder.getView<TextView>(R.id.tvFuXing)
        val tvXingYun = holder.getView<TextView>(R.id.tvXingYun)
        val tvKongWang = holder.getView<TextView>(R.id.tvKongWang)
        val tvNaYin = holder.getView<TextView>(R.id.tvNaYin)
        val tvShenSha = holder.getView<TextView>(R.id.tvShenSha)
        tvXingYun.text = item.xinYun
        tvKongWang.text = item.kongWang
        tvNaYin.text = item.naYin
        tvFuXing.text = item.fuXin
        tvShenSha.text = item.shenSha
        tvShenSha.visibility = if (FuncSwitchUtils.isShowFunc()) View.VISIBLE else View.GONE
        val shenShaLiveHeight: Int
        val fuXingHeight: Int
        // For example, a count of 2 gives 8 + 2×14 + 2×8 = 52 dp, with each term converted to px
        // separately; otherwise the height is 28 dp.
        if (fuXingLineCount > 1) {
            fuXingHeight =
                DensityUtil.dpToPx(context, 8F) + (fuXingLineCount * DensityUtil.dpToPx(
                    context,
                    14f
                ) + fuXingLineCount * DensityUtil.dpToPx(context, 8f))
        } else {
            fuXingHeight = DensityUtil.dpToPx(context, 28F)
        }
        tvFuXing.height = fuXingHeight

        // Same formula as fu xing, driven by its own count, so the two cells can differ in height.
        if (shenShaLineCount > 1) {
            shenShaLiveHeight =
                DensityUtil.dpToPx(context, 8F) + (shenShaLineCount * DensityUtil.dpToPx(
                    context,
                    14f
                ) + shenShaLineCount * DensityUtil.dpToPx(context, 8f))
        } else {
            shenShaLiveHeight = DensityUtil.dpToPx(context, 28F)
        }

        tvShenSha.height = shenShaLiveHeight


        // A reused row starts without the underline that only data rows may take.
        tvXingYun.paintFlags = tvXingYun.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        if (item.isTitle) {
            tvXingYun.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvXingYun.textSize = 14F
            tvKongWang.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvKongWang.textSize = 14F
            tvNaYin.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvNaYin.textSize = 14F
            tvFuXing.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvFuXing.textSize = 14F
            tvShenSha.setTextColor(ContextCompat.getColor(context, R.color.gray_95))
            tvShenSha.textSize = 14F
        } else {
            val fuXingList = item.fuXingList

            val fuXingCount = fuXingList.size
            val fuXinSpanUtils = SpanUtils()
            var fuXingIndex = 0
            for (item in fuXingList) {
                fuXinSpanUtils.append(item)
                // A single entry gets a trailing break, and several entries get breaks only
                // between them. This is the same rule as the zang gan list in the first
                // middle-info adapter.
                if (fuXingCount == 1) {
                    fuXinSpanUtils.appendLine()
                }
                if (fuXingIndex < fuXingCount - 1) {
                    fuXinSpanUtils.appendLine()
                }
                fuXingIndex++
            }

            tvFuXing.text = fuXinSpanUtils.create()

            val utils = SpanUtils()
            val shenShaList = item.shenShaVoList
            // The `!!` makes a null list throw on data rows. An empty list gives lastIndex −1, so
            // nothing is appended and the cell text becomes empty.
            val lastIndex = shenShaList!!.size - 1
            shenShaList.forEachIndexed { index, it ->
                utils.append(it.shenShaName)
                // The click span covers only the name just appended, and each lambda captures its
                // own entry for the dialog.
                utils.setClickSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        HtmlParaphraseDialog(context, it.shenShaName, it.shenShaParaphrase).show()
                    }

                    // `super` is not called, so the span gets the primary colour without the
                    // default link underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
                    }

                })
                if (index < lastIndex) {
                    utils.appendLine()
                }
            }

            tvShenSha.text = utils.create()
            // The link movement method is what lets the `ClickableSpan`s receive taps. The
            // transparent highlight hides the pressed-state background.
            tvShenSha.movementMethod = LinkMovementMethod.getInstance()
            tvShenSha.highlightColor = Color.TRANSPARENT


            // The underline is added only on data rows and only when the app enables it; the
            // clearing above keeps title rows plain.
            if (App.getInstance().isUnderlineEnabled()) {
                tvXingYun.paintFlags =
                    tvXingYun.paintFlags or Paint.ANTI_ALIAS_FLAG or Paint.UNDERLINE_TEXT_FLAG
            }
        }
    }

    /**
     * 设置辅星的行数
     */
    fun setFuXingLineCount(value: Int) {
        // Takes effect only when rows are next bound, so set it before notifying the adapter.
        fuXingLineCount = value
    }

    /**
     * 设置神煞的行数
     */
    fun setShenShaLineCount(value: Int) {
        // Like the fu xing count, this is read only during `convert`.
        shenShaLineCount = value
    }
}
