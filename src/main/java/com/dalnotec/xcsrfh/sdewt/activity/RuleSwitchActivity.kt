/*
 * Shows one on/off rule setting chosen by the integer "type" extra: 1 selects the zodiac setting,
 * 2 the true solar time setting, and any other value the early/late zi hour setting. init() reads
 * the mode once and uses it to pick the title, description text and SharedPreferences key, then
 * loads the stored switch state into btn_check. Each accepted tap flips the button's selected
 * state and writes it back under that same key. In mode 1, switching off needs confirmation in a
 * dialog, and in mode 2 each change is also posted on the default EventBus.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.Gravity
import android.widget.Checkable
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.App
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.CommonTipsDialog
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import kotlinx.android.synthetic.main.activity_rule_switch.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class RuleSwitchActivity : BaseActivity() {
    /**
     * Every mode uses this one preferences file and differs only by key, so the three switches are
     * stored side by side.
     */
    private val prefs: SpHelper = SpHelper(App.getContext(), "sp_name_constant")
    /**
     * The starting values of switchKey and modeTitle match the else branch, and init() assigns
     * both again in every branch.
     */
    private var switchKey: String = "key_switch_zi_shi"
    private var mode = 0
    private var modeTitle = "早晚子时"
    override fun init() {
        // With no "type" extra this gives 0, which falls through to the early/late zi hour branch.
        mode = getIntent().getIntExtra("type",0)
        when (mode) {
            1->{
                modeTitle = "生肖计算"
                // Only this mode uses plain text, centred, and it keeps the view's own text
                // colour; the other two render HTML start-aligned in black.
                tv_desc.text = "默认按照立春计算，开启后按照农历新年计算"
                tv_desc.gravity = Gravity.CENTER
                switchKey="key_switch_zodiac_li_chun"
            }
            2->{
                modeTitle = "真太阳时"
                tv_desc.text = Html.fromHtml(solarTimeHtml)
                tv_desc.gravity = Gravity.START
                tv_desc.setTextColor(Color.BLACK)
                switchKey="key_switch_solar_time"
            }
            else->{
                modeTitle = "早晚子时"
                tv_desc.text = Html.fromHtml(ziShiHtml)
                tv_desc.gravity = Gravity.START
                tv_desc.setTextColor(Color.BLACK)
                switchKey="key_switch_zi_shi"
            }
        }
        tv_switch.text = modeTitle
        topBar.setTitle(modeTitle)
        val backButton = topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back)
        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated taps within 400 ms
            if (currentTimeMillis - backButton.lastClickTime > 400L || backButton is Checkable) {
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // A key that has never been written reads as true, so each switch starts out on.
        btn_check.isSelected = prefs.getBoolean(switchKey,true)
        btn_check.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated taps within 400 ms
            if (currentTimeMillis - btn_check.lastClickTime > 400L || btn_check is Checkable) {
                btn_check.lastClickTime = currentTimeMillis
                when (mode) {
                    1->{
                        // Only switching off is confirmed; switching on flips and saves at once in
                        // the else branch.
                        if (btn_check.isSelected){
                            CommonTipsDialog.showDialog(mContext, "系统提醒", "关闭之后生肖按照正月初一来进行计算。",
                                leftBtnBg = R.drawable.shape_gray_left_bottom_solid8,
                                rightBtnTextColor = R.color.white,
                                listener = object :CommonTipsDialog.TipListener{
                                    // Choosing the left button changes nothing, so both the button
                                    // and the stored value stay as they were.
                                    override fun doLeftEvent(dialog: CommonTipsDialog) {}
                                    override fun doRightEvent(dialog: CommonTipsDialog) {
                                        // The flip happens only when the right button is chosen,
                                        // and it reads isSelected at that moment, so a confirmed
                                        // switch-off leaves true → false saved.
                                        btn_check.isSelected = !btn_check.isSelected
                                        prefs.putBoolean(switchKey,btn_check.isSelected)
                                    }
                                },
                                rightBtnBg = R.drawable.shape_red_right_bottom_solid8)
                        }else{
                            btn_check.isSelected = !btn_check.isSelected
                            prefs.putBoolean(switchKey,btn_check.isSelected)
                        }
                    }
                    2->{
                        btn_check.isSelected = !btn_check.isSelected
                        prefs.putBoolean(switchKey,btn_check.isSelected)
                        // Posted after the new value is saved, with code 100016 and the new
                        // boolean, so receivers reading the preference see the same state.
                        EventBus.getDefault().post(EventBusBean(100016, btn_check.isSelected))
                    }
                    else->{
                        btn_check.isSelected = !btn_check.isSelected
                        prefs.putBoolean(switchKey, btn_check.isSelected)
                    }
                }
            }

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_rule_switch
    }

    /**
     * Callers pass 1, 2 or any other int to choose the mode that init() branches on.
     */
    companion object Launcher{
        fun start(mContext: Context,type:Int){
            mContext.startActivity<RuleSwitchActivity>("type" to type)
        }
    }


    /**
     * HTML body shown for the default mode, turned into styled text by Html.fromHtml in init().
     */
    private val ziShiHtml = "<div style=\"font-size: 14px;color: #444444;\">\n" +
            "<h1 style=\"color: #121212;\">一、定义与核心争议</h1>\n" +
            "<p>在八字命理中，“子时”对应现代时间的23:00至次日1:00。传统命理以子时中点（0:00）为一日之始，无需细分早晚。但现代部分命理师提出“早晚子时”概念：</p>\n" +
            "<p>早子时：23:00-24:00，属当日，日柱按当天计算；</p>\n" +
            "<p>晚子时：0:00-1:00，属次日，日柱按次日计算。</p>\n" +
            "<p>争议焦点：</p>\n" +
            "<p>传统命理认为子时本就是一日之始（如《新唐书·历表》载“古历分日，起于子半”），现代划分源于对24小时制与古代时辰制的混淆。例如，明代《三命通会》明确反对细分子时，强调“子时跨两日，但以0点为界”。</p>\n" +
            "</div>\n" +
            "<div style=\"font-size: 14px;color: #444444;\">\n" +
            "<h1 style=\"color: #121212;\">二、历史起源与文献依据</h1>\n" +
            "<p>1、汉代伏生：</p>\n" +
            "<p>《尚书大传》提到“以夜半为朔”，暗示0点为时间起点。</p>\n" +
            "<p>2、唐代李淳风：</p>\n" +
            "<p>制定《麟德历》时指出“子时中点（0点）为一日之始”，奠定传统计时基础。</p>\n" +
            "<p>3、宋代赵缘督：</p>\n" +
            "<p>《革象新书》提出“子时上半属昨日，下半属今日”，支持传统整体观。</p>\n" +
            "<p>4、明代《三命通会》：</p>\n" +
            "<p>重申子时跨两日，但反对细分早晚，强调“子时之气连贯，不可割裂”。</p>\n" +
            "</div>\n" +
            "<div style=\"font-size: 14px;color: #444444;\">\n" +
            "<h1 style=\"color: #121212;\">三、实际应用与影响</h1>\n" +
            "<p>1、八字排盘差异：</p>\n" +
            "<p>若按早晚子时划分，同一时辰出生者的日柱可能不同（如23:30按当日，0:30按次日），导致五行强弱、十神组合变化，进而影响命运分析。</p>\n" +
            "<p>例如，早子时出生者可能木气较旺，晚子时则因时柱变化导致五行平衡改变。</p>\n" +
            "<p>2、案例验证：</p>\n" +
            "<p>有命理师通过实际案例发现，不区分早晚子时的排盘更符合命主经历。例如，23:15分出生者，按传统子时排盘（日柱属当日）与命主性格、经历更吻合。</p>\n" +
            "</div>"

    /**
     * Shown only for mode 2, rendered the same way as ziShiHtml.
     */
    private val solarTimeHtml="<div style=\"font-size: 14;color: #444444;\">\n" +
            "<h1 style=\"color: #121212;\">说明</h1>\n" +
            "<h3>真太阳时：</h3>\n" +
            "<p>因地球时区差异，平太阳时（如北京时间）与真实太阳位置存在偏差。真太阳时通过地理经度修正，确保出生时辰与太阳视运动精确对应，避免因时区导致四柱错误。</p>\n" +
            "<h3>示例：</h3>\n" +
            "<p>新疆与广州同属东八区，但太阳位置差异可达2小时以上，需用真太阳时重新划分时辰。</p>\n" +
            "</div>"
}
