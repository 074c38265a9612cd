/*
 * Builds the personal list: each row shows a left icon, a title, an optional description and an
 * optional right image, and the row's type decides what extras it gets. Type 3 rows show an unread
 * badge fed by setUnreadCount. Type 1 rows show a switch whose state is read from SpHelper and
 * written back to it under a key chosen by mineId. Turning the mineId 8 switch off opens a dialog
 * whose left button turns it back on.
 */
package com.dalnotec.xcsrfh.sdewt.adapter

import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.dialog.CommonTipsDialog
import com.dalnotec.xcsrfh.sdewt.entity.MineModel
import com.dalnotec.xcsrfh.sdewt.util.SpHelper

/**
 * 个人 - appadapter
 *
 */
class MineAdapter(data: MutableList<MineModel>) : BaseQuickAdapter<MineModel, BaseViewHolder>(R.layout.login_item_mine1, data) {

    /**
     * Latest unread count; setUnreadCount compares against it so that an unchanged value triggers
     * no rebind.
     */
    private var unreadCount: Int = 0
    /**
     * Created on the first bind of a type 1 row; onSwitchChecked writes through it, and a listener
     * is only attached after it exists.
     */
    private var spHelper: SpHelper? = null


    override fun convert(holder: BaseViewHolder, item: MineModel) {
        holder.setImageResource(R.id.ivImgLeft, item.imageResLeft)
        holder.setText(R.id.tvTitle, item.title)
        val switchItem = holder.getView<SwitchCompat>(R.id.switchItem)
        val tvUnreadCount = holder.getView<TextView>(R.id.tvUnreadCount)
        val tvDesc = holder.getView<TextView>(R.id.tvDesc)
        val ivRightImg = holder.getView<ImageView>(R.id.ivRightImg)
        // The switch and badge are hidden first on every bind, so a recycled row shows them only
        // when its type asks for them.
        switchItem.visibility = View.GONE
        tvUnreadCount.visibility = View.GONE
        if (TextUtils.isEmpty(item.desc)) {
            tvDesc.visibility = View.GONE
        } else {
            tvDesc.visibility = View.VISIBLE
            tvDesc.text = item.desc
        }

        if (item.imageResRight == -1) {
            ivRightImg.visibility = View.GONE
        } else {
            ivRightImg.visibility = View.VISIBLE
            ivRightImg.setImageResource(item.imageResRight)
        }


        // Types other than 1 and 3 show only the common fields set above.
        when (item.type) {

            3 -> {
                tvUnreadCount.visibility = View.VISIBLE
                // The badge shows only for a positive count and is capped, so 150 shows "99+" and
                // 0 hides the badge.
                if (unreadCount > 0) {
                    tvUnreadCount.visibility = View.VISIBLE
                    tvUnreadCount.text = if (unreadCount > 99) {
                        "99+"
                    } else {
                        "$unreadCount"
                    }
                } else {
                    tvUnreadCount.visibility = View.GONE
                }
            }

            1 -> { // 显示 开关

                if (spHelper == null) {
                    spHelper = SpHelper(context, "sp_name_constant")
                }
                switchItem.visibility = View.VISIBLE
                // Each mineId has its own key and default: 2 reads as off when unset, while 8 and
                // every other id read as on.
                val checked = when (item.mineId) {
                    2 -> {
                        spHelper?.getBoolean(
                            "key_switch_calender_month",
                            false
                        ) == true
                    }

                    8 -> {
                        spHelper?.getBoolean(
                            "key_switch_zodiac_li_chun",
                            true
                        ) ?: true
                    }

                    else -> {
                        spHelper?.getBoolean(
                            "key_switch_zi_shi",
                            true
                        ) ?: true
                    }


                }

                // The old listener is dropped first, so setting the state of a reused row saves
                // nothing under the item it showed before.
                switchItem.setOnCheckedChangeListener(null)
                switchItem.setChecked(checked)
                // The stored value follows each flip through onSwitchChecked, which uses the same
                // key convert read for this mineId.
                switchItem.setOnCheckedChangeListener { buttonView, isChecked ->
                    onSwitchChecked(item, this, switchItem, buttonView, isChecked)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Chooses the key for this row's mineId and stores the new state. The id-to-key mapping must
     * stay in step with the one in convert, or the switch will read one key and write another.
     */
    private fun onSwitchChecked(
        item: MineModel,
        adapter: MineAdapter,
        switchItem: SwitchCompat,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        val spKey = when (item.mineId) {
            2 -> {
                "key_switch_calender_month"
            }

            8 -> {
                if (!isChecked) {
                    // Only when the mineId 8 switch is turned off. The off state is still stored
                    // at once below. The left button sets the switch back on, which fires the
                    // listener again and stores true, while the right button leaves it off.
                    CommonTipsDialog.showDialog(
                        adapter.context, "系统提醒",
                        "关闭之后生肖按照正月初一来进行计算。",
                        leftBtnBg = R.drawable.shape_gray_left_bottom_solid8,
                        rightBtnTextColor = R.color.white, listener = object : CommonTipsDialog.TipListener {
                            override fun doLeftEvent(dialog: CommonTipsDialog) {
                                switchItem.isChecked = true
                            }

                            override fun doRightEvent(dialog: CommonTipsDialog) {

                            }

                        }, rightBtnBg = R.drawable.shape_red_right_bottom_solid8
                    )
                }
                "key_switch_zodiac_li_chun"
            }

            else -> {
                "key_switch_zi_shi"
            }

        }
        // Runs for every id, including 8 while its dialog is still open.
        spHelper?.putBoolean(spKey, isChecked)
    }


    /**
     * Does nothing if the count is unchanged; otherwise it rebinds adapter position 3 only.
     */
    fun setUnreadCount(unreadCount: Int) {
        if (this.unreadCount == unreadCount) {
            return
        }

        this.unreadCount = unreadCount
        // The type 3 row must sit at position 3 in the data for its badge to refresh.
        notifyItemChanged(3)
    }


}
