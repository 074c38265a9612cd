/*
 * Bottom-sheet dialog that shows two sets of year, month, day and hour stems and branches for
 * solarTime, one for the early and one for the late zi hour, and lets the user pick one. initView
 * reads the saved choice to preselect a row, computes both sets from solarTime and the time one
 * hour later, and wires the row taps and buttons. The choice lives only in the selected state of
 * ivCheckZao and ivCheckWan. Commit reports ivCheckWan's state to mListener and then dismisses.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.nlf.calendar.Solar
import com.dalnotec.xcsrfh.sdewt.R
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils.lastClickTime
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Calendar

/**
 * 子时选择
 */
class RatHourSelDialog(private val mContext: Context, private var solarTime : String, private var mListener: OnFuncListener? = null)
    : BaseBottomSheetDialog(mContext) {

    /**
     * 在时间字符串上增加一个小时
     */
    private fun addOneHour (dateTime : String) : String {
        // 定义日期格式
        val dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

        // 解析字符串到LocalDateTime
        val localDateTime = LocalDateTime.parse(dateTime, dateTimeFormatter);

        // 增加一个小时
        val laterDateTime = localDateTime.plusHours(1);

        // 格式化增加一个小时后的日期时间
        val formattedDateTime = laterDateTime.format(dateTimeFormatter);
        // The result keeps the input pattern yyyy-MM-dd HH:mm, so the input must match it or
        // parsing throws; a time of 23:30 comes back as 00:30 on the next day, which is how the
        // caller crosses midnight.
        return formattedDateTime
    }

    private fun setTianGanDiZhiStyle(tvTiangan : TextView, tiangan : String) {
        tvTiangan.text = tiangan
        // Stems and branches both go through this, so each text's color comes from
        // AlmanacUtil.stemColor for that text.
        tvTiangan.setTextColor(ContextCompat.getColor(mContext, AlmanacUtil.stemColor(tiangan)))
    }

    override fun initView() {

        //1.读取子时设置
        val spHelper = SpHelper(mContext, "sp_name_constant")
        // This read is the only use of the preference here, and this dialog does not write it
        // back, so the caller must store the choice it gets from the listener.
        val isWanZiShi = spHelper.getBoolean("key_switch_zi_shi", false) //false: 早子时 true: 晚子时

        //选中 早子时还是晚子时.
        findViewById<ImageView>(R.id.ivCheckWan).isSelected = isWanZiShi
        findViewById<ImageView>(R.id.ivCheckZao).isSelected = !isWanZiShi

        //2.12点用第二天的时间展示后续结果.
        var calendar = DateUtils.parseToCalendar(solarTime, "yyyy-MM-dd HH:ss")
        // The lunar for the original time, hour and minute included, is kept as lunar and supplies
        // only the day pillar of the late zi row.
        Solar(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE), 0
        ).lunar.let { lunar ->

            val nextHourSolarTime = addOneHour(solarTime)
            var calendar = DateUtils.parseToCalendar(nextHourSolarTime, "yyyy-MM-dd HH:ss")
            // This lunar is built from the next hour's year, month and day alone and fills the
            // whole early row plus every pillar but the day in the late row; for 23:30 its day
            // pillar already belongs to the next day.
            Solar(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            ).lunar.apply {

                //年月日时(天干)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanZao2), yearGanExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanZao3), monthGanExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanZao4), dayGanExact2)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanZao5), timeGan)

                //年月日时(地支)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiZao2), yearZhiExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiZao3), monthZhiExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiZao4), dayZhiExact2)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiZao5), timeZhi)


                //3.晚子时的日柱仍用当天，其它的与早子时一样.
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanWan2), yearGanExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanWan3), monthGanExact)
                // The day pillar comes from the outer lunar, so the late row keeps the original
                // day while the early row shows the next one.
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanWan4), lunar.dayGanExact2)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvTianGanWan5), timeGan)

                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiWan2), yearZhiExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiWan3), monthZhiExact)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiWan4), lunar.dayZhiExact2)
                setTianGanDiZhiStyle(findViewById<TextView>(R.id.tvDiZhiWan5), timeZhi)


            }

        }

        // 400 毫秒内的重复点击忽略
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        ivClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ivClose.lastClickTime > 400L || ivClose is Checkable) {
                ivClose.lastClickTime = currentTimeMillis
                dismiss()
            }
        }

        // Tapping either row only flips the two check icons, and nothing is sent until commit.
        val viewZaoZiShi = findViewById<ConstraintLayout>(R.id.viewZaoZiShi)
        viewZaoZiShi.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewZaoZiShi.lastClickTime > 400L || viewZaoZiShi is Checkable) {
                viewZaoZiShi.lastClickTime = currentTimeMillis
                findViewById<ImageView>(R.id.ivCheckWan).isSelected = false
                findViewById<ImageView>(R.id.ivCheckZao).isSelected = true
            }
        }

        val viewWanZiShi = findViewById<ConstraintLayout>(R.id.viewWanZiShi)
        viewWanZiShi.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - viewWanZiShi.lastClickTime > 400L || viewWanZiShi is Checkable) {
                viewWanZiShi.lastClickTime = currentTimeMillis
                findViewById<ImageView>(R.id.ivCheckWan).isSelected = true
                findViewById<ImageView>(R.id.ivCheckZao).isSelected = false
            }
        }

        val tvCommit = findViewById<TextView>(R.id.tvCommit)
        tvCommit.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvCommit.lastClickTime > 400L || tvCommit is Checkable) {
                // The listener receives true for the late zi hour and false for the early one;
                // with no listener set, commit only closes the dialog.
                tvCommit.lastClickTime = currentTimeMillis

                //确认后，回调是否选中晚子时.
                mListener?.onCheckWanZiShi(findViewById<ImageView>(R.id.ivCheckWan).isSelected)

                dismiss()
            }
        }
    }

    /**
     * Replaces any listener given to the constructor, and it must be set before commit is tapped
     * for the choice to be received.
     */
    fun setOnFuncListener(listener: OnFuncListener) {
        this.mListener = listener
    }

    interface OnFuncListener {
        fun onCheckWanZiShi(isWanZiShi: Boolean)
    }

    override fun getContentViewId(): Int {
        return com.loepalzo.dieji.R.layout.dialog_rat_hour_sel
    }

}
