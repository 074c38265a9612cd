/*
 * Collects a case's name, sex, birth date, birth place and group, then submits them to the chart
 * endpoint, which saves the case. init seeds dateStr and solarTime from the current time, wires
 * the tabs and click listeners, and loads the group list. The date dialog resets dateStr and
 * solarTime. A confirmed address sets longitude, latitude and zone, either by geocoding the
 * address text or by parsing the city code, and then querySolarTime may replace solarTime with the
 * server's true solar time. The fortune button sets pendingFuncName and calls adCloseCallBack,
 * which leads to calculateBazi, an optional rat-hour choice and requestPaiPan; on success
 * requestPaiPan posts refresh events and finishes the activity.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.google.gson.reflect.TypeToken
import com.loepalzo.dieji.R
import com.lxj.xpopup.util.KeyboardUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.adapter.TypeAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.dialog.AddressSelectDialog
import com.dalnotec.xcsrfh.sdewt.dialog.DateTimeSelectDialog
import com.dalnotec.xcsrfh.sdewt.dialog.RatHourSelDialog
import com.dalnotec.xcsrfh.sdewt.entity.CSBasicResp
import com.dalnotec.xcsrfh.sdewt.entity.GwAddressInfoModel
import com.dalnotec.xcsrfh.sdewt.entity.SolarTimeResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeAllResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.ClickUtils
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.GeoHelper
import kotlinx.android.synthetic.main.activity_composing_stick.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

@SuppressLint("SetTextI18n")
class AddComposingStickActivity : BaseActivity() {

    private lateinit var typeAdapter: TypeAdapter
    /**
     * Mirrors the index of tabCalendarType. When it is 2, querySolarTime(false) returns early and
     * calculateBazi sends solarTime as solarCalendar instead of the displayed date text.
     */
    private var calendarType = 0 // 0公历 1农历 2四柱
    private var sex =0  // 0男 1女
    private var isDst = false // 是否夏令时
    /**
     * These defaults seed longitude and latitude. They are restored whenever an address is
     * incomplete or geocoding returns null.
     */
    private val defaultLongitude = 120.0
    private val defaultLatitude = 39.926966
    private var longitude = defaultLongitude
    private var latitude = defaultLatitude
    private val siZhuLabel = "四柱："
    /**
     * Holds the last confirmed picker selection, which is passed back into AddressSelectDialog so
     * that it reopens on the same choice.
     */
    private var province: ProvinceEntity? = null
    private var city: CityEntity? = null
    private var county: CountyEntity? = null
    private var addressIndex = 0 // 地址选择的类型，0 为省市区
    /**
     * Only updateSolarTimeText writes dateStr. Each failed, empty or cancelled solar-time lookup
     * resets solarTime to it, so solarTime is never left blank after init.
     */
    private var dateStr = "" // 原始日期字符串
    private var solarTime = "" // 真太阳时

    /**
     * Set from isConfirm on every picker callback, so a cancel clears it. While it is false, a new
     * date does not trigger querySolarTime.
     */
    private var isAddressSelected = false // 标记用户是否确认了地址
    /**
     * Filled from the city-code JSON only in non-zero address modes and cleared everywhere else.
     * It is sent with each solar-time query.
     */
    private var zone = ""

    /** 待执行的功能名 */
    private var pendingFuncName = ""

    /**
     * 处理延迟的功能回调
     */
    private fun handleDeferredFunc() {
        if (TextUtils.isEmpty(pendingFuncName)) {
            return
        }
        hideKeyboard()
        // Only this name leads to a chart; any other pending name is only recorded and cleared.
        if (pendingFuncName == "funcFortuneTelling") {
            // calculateBazi runs inside the callback handed to showSystemTip, not directly from
            // here.
            AlmanacUtil.showSystemTip(mContext, "key_game_tips_pai_pan1") {
                calculateBazi()
            }
        }
        FuncSwitchUtils.recordFuncUse(pendingFuncName)
        //功能回调处理完成后，将状态清空
        pendingFuncName = ""
    }

    /** 收起输入法 */
    private fun hideKeyboard() {
        KeyboardUtils.hideSoftInput(etName)
    }

    /**
     * View.post queues handleDeferredFunc on the UI thread, so it runs after the current callback
     * finishes rather than inside it.
     */
    override fun adCloseCallBack() {
        topBar.post { handleDeferredFunc() }
    }

    override fun init() {
        // 顶部栏
        topBar.setTitle("新增案例")
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener(TopBarClickListener(backButton, 400,this))

        // 默认时间：当前时间
        val currentDate = DateUtils.formatNow("yyyy年MM月dd日 HH:mm")
        tvSelectDate.text = currentDate
        // Turns the Chinese year and month markers into hyphens and drops the day marker. This
        // gives the raw date form that dateStr, solarTime and the solar-time query use.
        updateSolarTimeText(currentDate.replace("年", "-").replace("月", "-").replace("日", ""))

        // 性别
        tabSex.setTabData(arrayOf("男", "女"))
        // 类型
        tabCalendarType.setTabData(arrayOf("公历", "农历", "四柱"))

        setupListeners()
        setupTypeList()
    }

    /** 设置监听器 */
    private fun setupListeners() {
        tvFortuneTelling.setOnClickListener(FortuneClickListener(tvFortuneTelling,400,this))
        // 日期
        tvSelectDate.setOnClickListener(DateClickListener(tvSelectDate,400,this))
        // 地址选择
        tvBirthAddress.setOnClickListener(AddressClickListener(tvBirthAddress,400,this))

        // 性別
        tabSex.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                sex = position
            }
            override fun onTabReselect(position: Int) {}
        })
        // 公历/农历/四柱
        tabCalendarType.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                calendarType = position
                // Choosing a calendar tab opens the date dialog at once with the new calendarType.
                // The click goes through DateClickListener, so it is also subject to its 400 ms
                // throttle.
                tvSelectDate.performClick()
            }
            override fun onTabReselect(position: Int) {}
        })
    }

    /** 设置分组 */
    private fun setupTypeList() {
        typeAdapter = TypeAdapter()
        rv_type.adapter = typeAdapter
        rv_type.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // 间距
        val space = resources.getDimensionPixelSize(R.dimen.dp_6)
        rv_type.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // The first item gets no left offset and each later item gets dp_6 pixels, so space
            // appears only between items.
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                super.getItemOffsets(outRect, position, parent)
                if (position == 0) {
                    outRect.left = 0
                } else {
                    outRect.left = space
                }
            }
        })

        // A tap only moves the checked position; requestPaiPan reads the checked item through
        // checkData.
        typeAdapter.setOnItemClickListener { adapter, view, position ->
            typeAdapter.updateCheckPosition(position)
        }

        // Checks index 0 before any data exists, so a selection is already in place while
        // loadTypeList runs.
        typeAdapter.updateCheckPosition(0)
        loadTypeList()
    }

    /** 加载分类列表 */
    private fun loadTypeList() {
        val userManager = UserManager.getInstance()
        if (userManager.isLogin()) {
            // 已登录:加载案例分类列表
            val req = RxHttp.postForm("api/baZi/getUserCaseGroupAll")
            req.add("appid", "YOUR_APP_ID")
            req.add("userId", userManager.getUserId())
            req.asClass(TypeAllResp::class.java).to(RxLife.to(this))
                .subscribe({ resp: TypeAllResp ->
                    if (resp.getCode() == 200 && !resp.getObject().isNullOrEmpty()) {
                        val listData = java.util.ArrayList<TypeModel>()
                        val defaultType = TypeModel()
                        defaultType.setId(0L)
                        defaultType.setGroupName("默认分组")
                        listData.add(defaultType)
                        listData.addAll(resp.getObject())
                        typeAdapter.setNewInstance(listData)
                        // Preselects the group whose id equals the KEY_GROUP_ID extra. If nothing
                        // matches, indexOfFirst returns -1 and coerceAtLeast turns it into 0, the
                        // default group; an extra of 0 also matches the default group at index 0.
                        typeAdapter.updateCheckPosition(listData.indexOfFirst { it.id == intent.getLongExtra("KEY_GROUP_ID", 0L) }.coerceAtLeast(0))
                        val position = typeAdapter.baseCheckPosition
                        // Falls back to index 0 if the checked position lies beyond the loaded
                        // data.
                        if (position >= typeAdapter.data.size) {
                            typeAdapter.updateCheckPosition(0)
                        }
                    } else {
                        // A non-200 code, an empty list or a request error all leave only the
                        // default group.
                        typeAdapter.updateCheckPosition(0)
                        val listData = java.util.ArrayList<TypeModel>()
                        val defaultType = TypeModel()
                        defaultType.setId(0L)
                        defaultType.setGroupName("默认分组")
                        listData.add(defaultType)
                        typeAdapter.setNewInstance(listData)
                    }
                }, { throwable: Throwable ->
                    typeAdapter.updateCheckPosition(0)
                    val listData = java.util.ArrayList<TypeModel>()
                    val defaultType = TypeModel()
                    defaultType.setId(0L)
                    defaultType.setGroupName("默认分组")
                    listData.add(defaultType)
                    typeAdapter.setNewInstance(listData)
                })
            } else {
                // 未登录:显示默认组
                typeAdapter.updateCheckPosition(0)
            val listData = java.util.ArrayList<TypeModel>()
            val defaultType = TypeModel()
            defaultType.setId(0L)
            defaultType.setGroupName("默认分组")
            listData.add(defaultType)
            typeAdapter.setNewInstance(listData)
        }
    }

    /** 更新日历类型 */
    private fun updateCalendarTypeTab() {
        // Rebuilds calendarType from what is shown. The four-pillar title gives 2, a date text
        // containing the day marker gives 0, and anything else gives 1. A cancelled dialog
        // therefore reverts the tab that opened it.
        calendarType = if (TextUtils.equals(tvSelectDateTitle.text.toString(), siZhuLabel)) {
            2
        } else {
            if (tvSelectDate.text.toString().contains("日")) 0 else 1
        }
        tabCalendarType.currentTab = calendarType
    }

    /** 更新真太阳时 */
    private fun updateSolarTimeText(date: String) {
        // Any true solar time from earlier is discarded until querySolarTime returns a new one.
        dateStr = date
        solarTime = dateStr
        tvSolarTime.text = "真太阳时:$dateStr"
    }

    /** 排盘计算 */
    private fun calculateBazi() {
        // Normally sends the displayed date description. In four-pillar mode it sends solarTime
        // instead.
        var solarCalendar = tvSelectDate.text.toString()
        if (calendarType == 2) {
            solarCalendar = solarTime
        }
        if (TextUtils.isEmpty(solarTime) || TextUtils.isEmpty(solarCalendar)) {
            Toast.makeText(this, "请选择日期或者四柱", Toast.LENGTH_SHORT).show()
            return
        }
        // Outside the rat hour the request goes out with isChecked true. Inside it, the dialog's
        // choice is passed as isChecked.
        if (!DateUtils.isRatHour(solarTime)) {
            requestPaiPan(solarCalendar, true)
            return
        }

        // 是23:00~00:59:弹出子时选择
        val ratHourSelDialog = RatHourSelDialog(mContext, solarTime,
            object : RatHourSelDialog.OnFuncListener {
                override fun onCheckWanZiShi(isWanZiShi: Boolean) {
                    requestPaiPan(solarCalendar, isWanZiShi)
                }
            })
        ratHourSelDialog.show()
    }

    private fun requestPaiPan(solarCalendar: String, isChecked: Boolean) {
        showLoading("正在排盘")
        // 案例归属分组
        val groupId = typeAdapter.checkData()?.id ?: intent.getLongExtra("KEY_GROUP_ID", 0L)
        // 计算排盘
        val req = RxHttp.postForm("api/baZi/getBaZiPaiPan")
        req.add("appid", "YOUR_APP_ID")
        req.add("userId", UserManager.getInstance().getUserId())
        req.add("isSaveCase", 1)
        req.add("solarCalendar", solarCalendar)
        req.add("solarTime", solarTime)
        req.add("address", tvBirthAddress.text.toString())
        req.add("latitude", latitude.toString())
        req.add("longitude", longitude.toString())
        req.add("sex", sex)
        req.add("caseName", etName.text.toString())
        req.add("isDST", getDstFlag())
        // Becomes isSplitZiShi, as 1 or 0.
        req.add("isSplitZiShi", if (isChecked) 1 else 0)
        req.add("groupId", groupId)
        req.add("isHaveXiaoYun", 1)
        // RxLife binds the subscription to this activity.
        req.asClass(CSBasicResp::class.java).to(RxLife.to(this@AddComposingStickActivity))
            .subscribe({ result: CSBasicResp ->
                hideLoading()
                // Both events are posted before finish, so their subscribers get them while this
                // screen is still open.
                if (result.getCode() == 200) {
                    // 刷新列表
                    EventBus.getDefault().post(EventBusBean(10004))
                    // 刷新对应分组数据
                    EventBus.getDefault().post(EventBusBean(10009, groupId))
                    Toast.makeText(this@AddComposingStickActivity, "添加成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // Shows the server's message and keeps the form open for another attempt.
                    showErrorTip(topBar, result.getMsg())
                }
            }, { throwable: Throwable ->
                hideLoading()
                showErrorTip(topBar, "未获取到排盘信息")
            })
    }

    /** 0不是 1是夏令时 */
    private fun getDstFlag(): Int {
        return if (!isDst) 0 else 1
    }

    private fun showAddressDialog() {
        val dialog = AddressSelectDialog(mContext, addressIndex, province, city, county)
        dialog.setOnAddressSelectListener(object : AddressSelectDialog.IOnAddressSelectListener {
            override fun onAddressSelect(
                selectProvince: ProvinceEntity,
                selectCity: CityEntity,
                selectCounty: CountyEntity,
                selectIndex: Int,
                isConfirm: Boolean
            ) {
                // Records isConfirm even on cancel, which controls whether later date changes
                // re-query the solar time.
                isAddressSelected = isConfirm // 标记是否选择了地址
                if (!isConfirm) {
                    // 用户取消选择地址,重置真太阳时为默认日期
                    solarTime = dateStr
                    tvSolarTime.text = "真太阳时:$solarTime"
                    return
                }

                addressIndex = selectIndex
                province = selectProvince
                city = selectCity
                county = selectCounty

                // Mode 0 geocodes the joined province, city and county text. Other modes read the
                // longitude and zone from the city code.
                if (selectIndex == 0) {
                    // 选择省市区
                    if (TextUtils.isEmpty(selectProvince.getName()) || TextUtils.isEmpty(selectCity.getName())) {
                        hideLoading()
                        Toast.makeText(this@AddComposingStickActivity, "未选择省市区", Toast.LENGTH_SHORT).show()
                        latitude = defaultLatitude
                        longitude = defaultLongitude
                        zone = ""
                        return
                    }

                    tvBirthAddress.text = selectProvince.getName() + selectCity.getName() + selectCounty.getName()
                    showLoading("经纬信息获取中")

                    // 使用 lifecycleScope 自动管理协程生命周期，在 IO 线程解析地址
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Geocoding runs on Dispatchers.IO because it may block; lifecycleScope
                        // cancels it with the activity.
                        val latlng = GeoHelper.getInstance().geocode(tvBirthAddress.text.toString())

                        if (null != latlng) {
                            // 成功获取经纬度
                            latitude = latlng.latitude
                            longitude = latlng.longitude
                            zone = ""
                            // 切回主线程更新 UI
                            withContext(Dispatchers.Main) {
                                // Switching to Dispatchers.Main is needed because views may only
                                // be touched on the main thread.
                                tvLngLat.text = "地址经纬:" + GeoHelper.getInstance().formatCoordinates(latitude, longitude)
                                hideLoading()
                                // 触发真太阳时重新计算
                                querySolarTime(false)
                            }
                        } else {
                            // 获取失败,使用默认值
                            hideLoading()
                            latitude = defaultLatitude
                            longitude = defaultLongitude
                            zone = ""
                        }
                    }
                } else {
                    // 其他地址类型：从城市编码中解析经度与时区
                    if (TextUtils.isEmpty(selectProvince.getName()) || TextUtils.isEmpty(selectCity.getName())) {
                        hideLoading()
                        Toast.makeText(this@AddComposingStickActivity, "未选择省市区", Toast.LENGTH_SHORT).show()
                        latitude = defaultLatitude
                        longitude = defaultLongitude
                        zone = ""
                        return
                    }

                    tvBirthAddress.text = selectProvince.getName() + selectCity.getName()
                    // Latitude is always 0.0 in this mode; only longitude and zone come from the
                    // code.
                    latitude = 0.0
                    // The city code is read as JSON. If it is empty or parses to null, longitude
                    // becomes 0.0 and zone is cleared. The following querySolarTime(false) then
                    // returns early, and solarTime stays at dateStr.
                    longitude = if (!TextUtils.isEmpty(selectCity.getCode())) {
                        val addressInfoModel: GwAddressInfoModel? =
                            GsonUtil.fromJson(selectCity.getCode(), object :
                                TypeToken<GwAddressInfoModel>() {}.type
                            )
                        if (null != addressInfoModel) {
                            zone = addressInfoModel.getZone()
                            addressInfoModel.getLongitude().toDouble()
                        } else {
                            zone = ""
                            0.0
                        }
                    } else {
                        zone = ""
                        0.0
                    }

                    tvLngLat.text = "地址经纬:" + GeoHelper.getInstance().formatLongitude(longitude)
                    // 触发真太阳时重新计算
                    querySolarTime(false)
                }
            }
        })
        dialog.show()
    }


    /**
     * 获取真太阳时
     */
    private fun querySolarTime(isClick: Boolean) {
        // isClick bypasses both guards. For example, in four-pillar mode a call with false returns
        // at once and leaves solarTime as it was.
        if (!isClick && (longitude == 0.0 || calendarType == 2)) {
            //4柱类型也不需要查询真太阳时
            return
        }
        showLoading("正在查询真太阳时")

        val req = RxHttp.postForm("api/baZi/getSolarTime")
        req.add("appid", "YOUR_APP_ID")
        req.add("longitudeStr", longitude)
        req.add("dateStr", dateStr)
        req.add("isDST", getDstFlag())
        req.add("zone", zone)
        req.asClass(SolarTimeResp::class.java).to(RxLife.to(this))
            .subscribe({ solarTimeResp: SolarTimeResp ->
                hideLoading()
                // Only a non-empty data string replaces solarTime and the label. An empty one
                // falls back to dateStr.
                if (solarTimeResp.getData().length > 0) {
                    // 返回成功
                    solarTime = solarTimeResp.getData()
                    tvSolarTime.text = "真太阳时:" + solarTime
                } else {
                    // 返回值不正常
                    solarTime = dateStr
                }
            }, { throwable: Throwable ->
                // 接口返回失败
                solarTime = dateStr
                hideLoading()
            })
    }

    private fun showDateTimeDialog() {
        // Passes the current type, raw date and DST flag, so the dialog reopens on the previous
        // choice.
        val dialog = DateTimeSelectDialog(mContext, calendarType, dateStr, isDst)
        dialog.setOnDateSelectListener(object : DateTimeSelectDialog.IOnDateSelectListener {
            // dateType from the dialog overrides the tab and calendarType. dateDesc is displayed,
            // and selectDate becomes the raw dateStr.
            override fun onDateSelect(dateType: Int, selectDate: String, dateDesc: String, dst: Boolean) {
                isDst = dst
                tvDSTStatus.visibility = if (dst) View.VISIBLE else View.GONE
                calendarType = dateType
                tabCalendarType.currentTab = calendarType
                // updateCalendarTypeTab later compares this title with siZhuLabel to recover the
                // type after a cancel.
                tvSelectDateTitle.text = if (calendarType == 2) siZhuLabel else "出生日期："
                tvSelectDate.text = dateDesc

                // 使用原始日期进行查询
                updateSolarTimeText(selectDate)

                // 四柱类型不查询真太阳时
                if (calendarType != 2 && isAddressSelected) {
                    querySolarTime(true)
                }
            }

            override fun onClickCancel() {
                updateCalendarTypeTab()
            }
        })
        dialog.show()
    }

    override fun getLayoutId() = R.layout.activity_composing_stick

    /**
     * TopBar，返回按钮点击事件，间隔内的重复点击不处理
     */
    class TopBarClickListener(
        private val target: View,
        private val interval: Long,
        private val activity: AddComposingStickActivity
    ) : View.OnClickListener {

        /**
         * A click is accepted only if more than interval ms have passed since the last accepted
         * click on the same target, or if the target is Checkable. With 400 ms, clicks at 1000 and
         * 1300 ms give a gap of 300, so the second is ignored. The same rule holds for all four
         * listeners.
         */
        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval
                || target is Checkable
            ) {
                ClickUtils.setLastClickTime(target, currentTimeMillis)
                target as QMUIAlphaImageButton
                activity.finish()
            }
        }
    }

    /**
     * 排盘按钮点击事件，间隔内的重复点击不处理
     */
    class FortuneClickListener(
        private val target: View,
        private val interval: Long,
        private val activity: AddComposingStickActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval
                || target is Checkable
            ) {
                ClickUtils.setLastClickTime(target, currentTimeMillis)
                target as TextView

                // 判断是否已经登陆
                if (!UserManager.getInstance().isLogin()) {
                    LoginIndexActivity.start(activity.mContext)
                    return
                }

                //设置待执行的功能回调，存储 funcName
                activity.pendingFuncName = "funcFortuneTelling"
                activity.adCloseCallBack()
            }
        }
    }

    /**
     * 日期选择，间隔内的重复点击不处理
     */
    class DateClickListener(
        private val target: View,
        private val interval: Long,
        private val activity: AddComposingStickActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval
                || target is Checkable
            ) {
                ClickUtils.setLastClickTime(target, currentTimeMillis)
                target as TextView
                // Opens the date dialog with the current calendarType, including a value just set
                // by the tab listener.
                activity.showDateTimeDialog()
            }
        }
    }

    /**
     * 地址选择，间隔内的重复点击不处理
     */
    class AddressClickListener(
        private val target: View,
        private val interval: Long,
        private val activity: AddComposingStickActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - ClickUtils.getLastClickTime(target) > interval
                || target is Checkable
            ) {
                ClickUtils.setLastClickTime(target, currentTimeMillis)
                target as TextView
                // Opens the address picker, which starts on the last confirmed province, city and
                // county.
                activity.showAddressDialog()
            }
        }
    }

    companion object {
        /**
         * A logged-in user opens this screen with groupId as KEY_GROUP_ID, which loadTypeList and
         * requestPaiPan read. Otherwise the login screen opens with false, and this screen is not
         * started.
         */
        fun start(context: Context, groupId: Long) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<AddComposingStickActivity>("KEY_GROUP_ID" to groupId)
            } else {
                LoginIndexActivity.start(context, false)
            }
        }
    }
}
