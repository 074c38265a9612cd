/*
 * Gathers almanac helpers for the Chinese calendar screens: lookup tables that turn lunar day
 * names, stems and branches into numbers, five-element names, colour and icon resources, plus
 * fixed tab, category and HTML explanation data. It also drives UI flows: each tip-dialog helper
 * builds a dialog and hands it one of the nested listener classes, whose left-button handler
 * either opens the sample report screen when the action code is 1002 or shows the sample images.
 * showUpdateDialog configures the update library singleton step by step and calls update last,
 * with UpdateViewSetup wiring the custom layout's install-guide link. createPdfFromBitmaps renders
 * bitmaps into a PDF file and reports through callbacks.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.loepalzo.dieji.R
import com.dalnotec.xcsrfh.sdewt.DensityUtil
import com.dalnotec.xcsrfh.sdewt.EventManager
import com.dalnotec.xcsrfh.sdewt.UserManager
import com.dalnotec.xcsrfh.sdewt.activity.CSReportDetailActivity
import com.dalnotec.xcsrfh.sdewt.activity.InstallGuideActivity
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsDialog
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsExampleDialog
import com.dalnotec.xcsrfh.sdewt.dialog.FuncTipsVipDialog
import com.dalnotec.xcsrfh.sdewt.dialog.SystemTipsGameDialog
import com.dalnotec.xcsrfh.sdewt.entity.CommonModel
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.MineFragment
import com.dalnotec.xcsrfh.sdewt.util.ext.ViewClickExt
import listener.OnInitUiListener
import model.UiConfig
import model.UpdateConfig
import java.io.File
import java.io.FileOutputStream
import update.UpdateAppUtils

object AlmanacUtil {

    /** 农历日转数字 */
    @JvmStatic
    fun lunarDayToNumber(chineseDay: String): Int {
        // The map is rebuilt on every call, and only the thirty listed names are accepted, so 廿三
        // gives 23. A day name with extra spaces, or any name not listed, is not matched.
        val numbers = mapOf(
            "初一" to 1, "初二" to 2, "初三" to 3, "初四" to 4, "初五" to 5,
            "初六" to 6, "初七" to 7, "初八" to 8, "初九" to 9, "初十" to 10,
            "十一" to 11, "十二" to 12, "十三" to 13, "十四" to 14, "十五" to 15,
            "十六" to 16, "十七" to 17, "十八" to 18, "十九" to 19, "二十" to 20,
            "廿一" to 21, "廿二" to 22, "廿三" to 23, "廿四" to 24, "廿五" to 25,
            "廿六" to 26, "廿七" to 27, "廿八" to 28, "廿九" to 29, "三十" to 30
        )
        // A missing key makes the Elvis branch throw IllegalArgumentException carrying the bad
        // input, so callers must pass an exact key or catch it.
        return numbers[chineseDay] ?: throw IllegalArgumentException("无效的农历日: $chineseDay")
    }

    // tag 用于显示
    val tabNames = arrayListOf("热门", "姻缘", "装修置业", "出行", "开光祈福", "祭祀安葬")

    // tag icon
    val tabIcons = arrayListOf(
        R.mipmap.icon_ld_hot,
        R.mipmap.icon_ld_marriage,
        R.mipmap.icon_ld_house,
        R.mipmap.icon_ld_travel,
        R.mipmap.icon_ld_buddha,
        R.mipmap.icon_ld_candle,
    )

    // tab 对应 月黄历 宜
    val yiJiByCategory = arrayListOf(
        arrayListOf(
            "嫁娶", "置产", "入宅",
            "起基", "上梁", "纳财"
        ),
        arrayListOf(
            "嫁娶", "纳婿", "订盟",
            "纳采", "安床", "求嗣"
        ),
        arrayListOf(
            "置产", "入宅", "起基",
            "上梁", "造船", "扫舍",
            "安门", "盖屋", "修造",
            "作梁", "破屋", "作灶",
            "掘井"
        ),
        arrayListOf(
            "会亲", "出行", "赴任", "入学"
        ),
        arrayListOf(
            "开光", "祈福", "造庙", "造桥", "酬神", "出火"
        ),
        arrayListOf(
            "祭祀", "安葬", "立碑", "入殓",
            "塞穴", "修坟", "移柩", "除服",
            "开生坟", "成服", "破土",
            "动土","合寿木"
        )
    )

    /**
     * tabNames, tabIcons and yiJiByCategory above have six entries each in the same order, so one
     * tab index selects a label, an icon and an activity list together. The twelve double-hour
     * names here follow the earthly branches starting at 子, so a position from 0 to 11 picks one
     * name.
     */
    val shiChenNames = arrayListOf(
        "子时", "丑时", "寅时", "卯时", "辰时", "巳时",
        "午时", "未时", "申时", "酉时", "戌时", "亥时"
    )

    // 计算规则
    val calcRuleHtml = "<div><h3>计算规则：</h3><label>闰月分割规则：</label> <div>上下半月划分<br>闰月上半月（初一至十五）仍按当月标准计算骨重。<br>闰月下半月（十六至月末）则按次月标准计算骨重。</div><label>示例：</label><div> 闰五月十四日 → 按五月骨重（五钱）计算。 <br>闰五月十六日 → 按六月骨重（一两六钱）计算。</div></div>"

    // 传统农历生肖的起始时间
    val lunarBirthHtml = "<div><h2>传统农历生肖的起始时间依据：</h2><strong>1.立春为生肖分界点：</strong><div>（1）中国传统的生肖计算以立春节气为起点（公历每年2月3日-5日之间），而非农历正月初一。<br>（2）例如：2025年立春为2月3日，若出生在2月3日之前，生肖仍按前一年计算；2月3日及之后则为新一年生肖。</div><strong>2.常见误解说明：</strong><div>（1）部分民俗场景（如本命年习俗）可能以正月初一为起点，但命理推算、八字排盘等场景均严格遵循立春标准。</div><strong>3.APP使用提示(（为确保生肖计算结果准确）：</strong><div>（1）请填写公历出生日期，系统将自动匹配立春节点与农历年份。<br>（2）若出生日期接近立春日（如2月3日-5日），建议核对具体时辰，避免跨年误差。</div></div>"

    // 真太阳时
    val trueSolarTimeHtml =
        "<div><h3>说明</h3><strong>真太阳时：</strong><div>因地球时区差异，平太阳时（如北京时间）与真实太阳位置存在偏差。真太阳时通过地理经度修正，确保出生时辰与太阳视运动精确对应，避免因时区导致四柱错误。</div><strong>示例：</strong><div>新疆与广州同属东八区，但太阳位置差异可达2小时以上，需用真太阳时重新划分时辰。</div> </div>"

    // 功能TAG提示
    val disclaimerHtml =
        "<div><h3>说明</h3><div>目前奇门排盘的智能系统评估准确率在80%以上，机器算法如有误差，可在基本信息-进行自定义旺衰。自定义信息将同步至断事笔记以及后续生成的解析文档。</div></div>"

    /**
     * Each entry pairs an integer running from 0 to 6 in list order with a category label, so the
     * number matches the list position.
     */
    val fortuneCategories = arrayListOf(
        CommonModel(0, "总盘"),
        CommonModel(1, "财运"),
        CommonModel(2, "爱情"),
        CommonModel(3, "亲情"),
        CommonModel(4, "父母"),
        CommonModel(5, "事业"),
        CommonModel(6, "婚姻"),
    )

    /**
     * 干支对应的五行颜色
     */
    @JvmStatic
    fun stemColor(text: String): Int {
        // Resolves the stem or branch to its element first, so 子 maps to 水 and then to
        // color_water. Because stemToElement falls back to 土, text it does not know gets the earth
        // colour.
        return when (stemToElement(text)) {
            "水" -> R.color.color_water
            "木" -> R.color.color_wood
            "火" -> R.color.color_fire
            "金" -> R.color.color_gold
            "土" -> R.color.color_earth
            else -> R.color.black
        }
    }

    /**
     * 五行颜色
     */
    fun elementColor(text: String): Int {
        // Unlike stemColor, this expects an element name itself (金, 木, 水, 火, 土); anything else
        // returns R.color.black.
        return when (text) {
            "金" -> R.color.color_gold
            "木" -> R.color.color_wood
            "水" -> R.color.color_water
            "火" -> R.color.color_fire
            "土" -> R.color.color_earth
            else -> R.color.black
        }
    }

    /**
     * 五行icon
     */
    fun elementIcon(text: String): Int {
        // Uses the same element lookup as stemColor, so 庚 gives icon_glod; unknown text is treated
        // as 土 and gets icon_earth.
        return when (stemToElement(text)) {
            "水" -> R.mipmap.icon_water
            "木" -> R.mipmap.icon_wood
            "火" -> R.mipmap.icon_fire
            "金" -> R.mipmap.icon_glod
            "土" -> R.mipmap.icon_earth
            else -> -1
        }
    }


    fun sexToIndex(mSex: String): Int {
        // Only the exact string 男 maps to 0; every other value, empty text included, becomes 1.
        return if (TextUtils.equals("男", mSex)) 0 else 1
    }

    fun indexToSex(index: Int): String {
        // Inverse of sexToIndex for 0 and 1; any non-zero index yields 女.
        return if (index == 0) "男" else "女"
    }

    /**
     * 干支 获取五行属性
     */
    fun stemToElement(value: String): String {
        // Heavenly stems and earthly branches share one table; for example 卯 gives 木 and 丑 gives
        // 土. Input that is not one of the listed characters falls into the else branch and is
        // reported as 土.
        return when (value) {
            "甲", "乙", "寅", "卯" -> "木"
            "丙", "丁", "巳", "午" -> "火"
            "戊", "己", "辰", "戌", "丑", "未" -> "土"
            "庚", "辛", "申", "酉" -> "金"
            "壬", "癸", "子", "亥" -> "水"
            else -> "土"
        }
    }


    fun showVipTip(
        mContext: Context,
        listExampleImg: List<Int>,
        vipTipContent: String,
        actionCode: Int = 1001,
        showVipLabel: Boolean = true
    ) {
        // The dialog receives only the text, the label flag and a VipTipCallback. The images and
        // the action code travel inside the callback and are used when its left button is pressed.
        FuncTipsVipDialog.showDialog(
            mContext, vipTipContent, showVipLabel,
            VipTipCallback(actionCode, mContext, listExampleImg)
        )
    }

    /** VIP 提示弹窗（默认文案） */
    fun showVipTipDefault(mContext: Context, exampleImg: Int) =
        showVipTip(mContext, arrayListOf(exampleImg), "开通会员解锁此功能")

    /**
     *  示例列表
     */
    fun showExampleDialog(
        mContext: Context,
        listExampleImg: List<Int>,
        actionCode: Int = 1001
    ) {


        // With action code 1002 the left button opens the report detail screen instead of showing
        // these images.
        FuncTipsDialog.showDialog(
            mContext,
            listExampleImg,
            FuncTipCallback(actionCode, mContext, listExampleImg)
        )
    }


    /**
     * 单张示例图的功能提示
     */
    fun showFuncTipDialog(
        mContext: Context,
        iconRes: Int = -1,
        actionCode: Int = 1001
    ) {
        // Wraps the single resource in a list so the same FuncTipsDialog used by showExampleDialog
        // can show it.
        val listExampleImg = arrayListOf<Int>(iconRes)

        FuncTipsDialog.showDialog(
            mContext,
            listExampleImg,
            FuncTipListCallback(actionCode, mContext, listExampleImg)
        )
    }


    /**
     * 显示升级弹窗
     */
    fun showUpdateDialog(mContext: Context) {
        // A fresh UpdateConfig is created on each call, so no options carry over between calls.
        val updateParams = UpdateConfig()
        updateParams.alwaysShow = true

        // The CUSTOM type with dialog_update_app_view supplies the app's own layout. The remaining
        // positional arguments are null except the final one, the 立即下载 text.
        val uiConfig = UiConfig(
            "CUSTOM",
            R.layout.dialog_update_app_view,
            null,
            null, null, null, null, null, null, null, null, "立即下载"
        )

        // The singleton is configured through separate setters and update is called last, after
        // the UI listener is attached, so all settings are in place before update runs.
        val updateUtils = UpdateAppUtils.getInstance()
        updateUtils.apkUrl("https://downloads.example/app/latest.apk")
        updateUtils.updateTitle("下载提醒")
        updateUtils.updateConfig(updateParams)
        updateUtils.updateContent("当前版本因系统限制，暂无法开启全部功能，如需更好体验，请下载最新版本！")
        updateUtils.uiConfig(uiConfig)
        // UpdateViewSetup keeps the caller's context so the install-guide link can start an
        // activity from it.
        updateUtils.setOnInitUiListener(UpdateViewSetup(mContext))
        updateUtils.update()
    }


    /**
     * Replaces all four compound drawables, so any existing top, right or bottom icon is cleared.
     * Padding is 3dp converted to pixels, and text size 14 is in sp.
     */
    fun setLeftDrawable(context: Context, textView: TextView, iconRes: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(context, iconRes)
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        textView.compoundDrawablePadding = DensityUtil.dp2px(context, 3f)
        textView.textSize = 14f
        textView.setTextColor(Color.WHITE)
    }

    /**
     * Same as setLeftDrawable, but the text colour is a caller-supplied colour int, not a resource
     * id.
     */
    fun setLeftDrawableWithColor(context: Context, textView: TextView, iconRes: Int, color: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(context, iconRes)
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        textView.compoundDrawablePadding = DensityUtil.dp2px(context, 3f)
        textView.textSize = 14f
        textView.setTextColor(color)
    }

    fun setRightDrawable(context: Context, textView: TextView, iconRes: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(context, iconRes)
        // Sets only the right drawable; left, top and bottom are cleared, while padding, size and
        // colour are left as they were.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    fun showSystemTip(mContext: Context, key: String, onCallBack: () -> Unit) {
        // The flag is read from the sp_name_constant store under the caller's key, defaulting to
        // true, so a key never saved shows the dialog.
        val spHelper = SpHelper(mContext, "sp_name_constant")
        val isEnable = spHelper.getBoolean(key, true)

        if (isEnable) {
            // The key is handed to the dialog. onCallBack runs from the dialog's right button
            // here, or directly below when the tip is disabled, so the caller's next step
            // continues on either path.
            SystemTipsGameDialog(
                mContext, key,
                SystemTipCallback(onCallBack)
            ).show()
        } else {
            onCallBack.invoke()
        }

    }

    /**
     * 已登录则发送事件并标记刷新，否则跳转登录页
     */
    fun checkLoginAndVip(mContext: Context) {
        if (!UserManager.getInstance().isLogin()) {
            LoginIndexActivity.start(mContext, false)
        } else {
            EventManager.getInstance().sendEvent()
            MineFragment.setNeedRefresh(true)
        }
    }

    fun createPdfFromBitmaps(
        bitmaps: ArrayList<Bitmap>,
        pdfPath: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // An empty list reports 数据为空 through onError and returns before any PdfDocument is
        // created.
        if (bitmaps.isEmpty()) {
            onError("数据为空")
            return
        }

        try {
            // Page numbers start at 1 and rise only for pages actually added.
            var pageIndex = 1
            val pdfDocument = PdfDocument()
            bitmaps.map { bitmap ->
                bitmap?.let {
                    // Each page takes the bitmap's own pixel size, so a 1080x1920 bitmap yields a
                    // 1080x1920 page.
                    val pageInfo =
                        PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, pageIndex++)
                            .create()
                    val page = pdfDocument.startPage(pageInfo)
                    val canvas = page.canvas
                    val paint = Paint()
                    paint.isAntiAlias = true // 开启抗锯齿
                    paint.color = Color.parseColor("#ffffff") //背景颜色
                    // The page is filled white first, so transparent bitmap pixels are drawn over
                    // white.
                    canvas.drawPaint(paint)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    pdfDocument.finishPage(page)
                }
            }

            // pdfPath must name a writable file whose parent directory exists; otherwise
            // FileOutputStream throws and the outer catch reports 转化出错.
            val file = File(pdfPath) // 保存到本地的路径
            // Any existing file at pdfPath is overwritten. The stream and the document are closed
            // even when writing fails.
            try {
                FileOutputStream(file).use { pdfDocument.writeTo(it) }
            } finally {
                pdfDocument.close()
            }

            if (file.exists()) {
                // onSuccess receives the absolute path, which can differ in form from a relative
                // pdfPath.
                onSuccess(file.absolutePath)
            } else {
                onError("下载失败")
            }


        } catch (e: Exception) {
            // Any failure while building pages or writing is logged and turned into one generic
            // onError message; the caller never receives the exception itself.
            Log.d("createPdfFromImage", "createPdfFromImage: $e")
            e.printStackTrace()
            onError("转化出错")
        }
    }




    /**
     * 显示系统 tips 回调
     */
    class SystemTipCallback(private val onCallBack: () -> Unit) :
        SystemTipsGameDialog.TipListener {
        override fun doRightEvent(
            dialog: SystemTipsGameDialog,
            isChecked: Boolean
        ) {
            // isChecked is ignored; the right button only continues the caller's flow.
            onCallBack.invoke()
        }
    }


    /**
     * 升级弹窗自定义视图设置
     */
    class UpdateViewSetup
        (
        private val context: Context
    ) : OnInitUiListener {
        // Runs against the custom update layout. If that view has no tvNotInstall, nothing is
        // wired.
        override fun onInitUpdateUi(view: View?, updateConfig: UpdateConfig, uiConfig: UiConfig) {
            view?.findViewById<TextView?>(R.id.tvNotInstall)?.let { tvNotInstall ->
                tvNotInstall.paintFlags = tvNotInstall.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                // Underline and anti-alias flags are added to the existing paint flags, and clicks
                // are debounced with a 400 ms gap.
                tvNotInstall.setOnClickListener(NotInstallClickListener(tvNotInstall, 400, context))
            }
        }


        /**
         * 防抖点击，跳转安装引导页
         */
        class NotInstallClickListener(
            private val target: View,
            private val gapTime: Long,
            private val context: Context
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentTimeMillis = System.currentTimeMillis()
                // A click counts only if more than gapTime ms have passed since the last recorded
                // click on target, and a Checkable target always passes. The time is stored per
                // view through ViewClickExt, so rapid taps open InstallGuideActivity once.
                if (currentTimeMillis - ViewClickExt.getLastClickTime(target) > gapTime || target is Checkable) {
                    ViewClickExt.setLastClickTime(target, currentTimeMillis)
                    InstallGuideActivity.start(context)
                }
            }
        }
    }


    /**
     * 功能提示弹窗回调
     */
    class FuncTipCallback(
        private val actionCode: Int,
        private val context: Context,
        private val listExampleImg: List<Int>
    ) : FuncTipsDialog.TipListener {
        /**
         * Action 1002 opens CSReportDetailActivity with an empty string, 0 and true; every other
         * code shows the stored sample images. The dialog argument is not used.
         */
        override fun doLeftEvent(dialog: FuncTipsDialog) {
            if (actionCode == 1002) { // 查看例
                CSReportDetailActivity.start(context, "", 0, true)
            } else {
                FuncTipsExampleDialog.showDialog(context, listExampleImg)
            }
        }
    }


    /**
     * 单张示例图的功能提示弹窗回调
     */
    class FuncTipListCallback(
        private val actionCode: Int,
        private val context: Context,
        private val listExampleImg: ArrayList<Int>
    ) : FuncTipsDialog.TipListener {
        /**
         * Same branching as FuncTipCallback; here the list holds the single image passed to
         * showFuncTipDialog.
         */
        override fun doLeftEvent(dialog: FuncTipsDialog) {
            if (actionCode == 1002) { // 查看例
                CSReportDetailActivity.start(context, "", 0, true)
            } else {
                FuncTipsExampleDialog.showDialog(context, listExampleImg)
            }
        }
    }


    /**
     * VIP 功能提示弹窗回调
     */
    class VipTipCallback(
        private val actionCode: Int,
        private val context: Context,
        private val listExampleImg: List<Int>
    ) : FuncTipsVipDialog.TipListener {
        /**
         * Same branching as the other callbacks, applied to the VIP dialog's left button.
         */
        override fun doLeftEvent(tipsDialog: FuncTipsVipDialog) {
            if (actionCode == 1002) { // 查看例
                CSReportDetailActivity.start(context, "", 0, true)
            } else {
                FuncTipsExampleDialog.showDialog(context, listExampleImg)
            }
        }
    }


}
