/*
 * Collects birth details (name, sex, calendar type, date, daylight-saving flag and birthplace) on
 * the home tab and hands them, with a true-solar-time string, to ComposingStickDetailTabActivity.
 * The birthplace dialog sets latitude, longitude and zone, either by geocoding the address text or
 * by parsing JSON from city.code. requestSolarTime then sends longitude, selectedDate, the DST
 * flag and zone to the server and stores the reply in solarTime. setSelectedDate always resets
 * solarTime to the raw date, so a new date must be followed by a new request to get an adjusted
 * time. The fragment also loads today's four-pillar cells, a tips banner, a tools grid and the
 * user's group list, and reloads parts of itself when EventBus events arrive. The fortune-telling
 * button stores a key in pendingFunc before showing an ad, and fragmentAdClose runs that key
 * through handlePendingFunc.
 */
package com.dalnotec.xcsrfh.sdewt.fragment

import android.annotation.SuppressLint
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.loepalzo.dieji.R
import com.lxj.xpopup.util.KeyboardUtils
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.rxjava.rxlife.RxLife
import com.dalnotec.xcsrfh.sdewt.activity.ComposingStickDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.CSGenerateReportActivity
import com.dalnotec.xcsrfh.sdewt.activity.PerpetualCalendarDetailTabActivity
import com.dalnotec.xcsrfh.sdewt.activity.SynastryChartCreateActivity
import com.dalnotec.xcsrfh.sdewt.activity.TypeActivity
import com.dalnotec.xcsrfh.sdewt.activity.WebActivity
import com.dalnotec.xcsrfh.sdewt.activity.WuYunLiuQiActivity
import com.dalnotec.xcsrfh.sdewt.adapter.OtherToolsAdapter
import com.dalnotec.xcsrfh.sdewt.adapter.TypeAdapter
import com.dalnotec.xcsrfh.sdewt.base.BaseFragment
import com.dalnotec.xcsrfh.sdewt.dialog.AddressSelectDialog
import com.dalnotec.xcsrfh.sdewt.dialog.DateTimeSelectDialog
import com.dalnotec.xcsrfh.sdewt.dialog.RatHourSelDialog
import com.dalnotec.xcsrfh.sdewt.dialog.SystemTipsSaveDialog
import com.dalnotec.xcsrfh.sdewt.entity.AppTipsResp
import com.dalnotec.xcsrfh.sdewt.entity.CSDefaultTimeModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickModel
import com.dalnotec.xcsrfh.sdewt.entity.ComposingStickResp
import com.dalnotec.xcsrfh.sdewt.entity.GridSpaceItemDecoration
import com.dalnotec.xcsrfh.sdewt.entity.GwAddressInfoModel
import com.dalnotec.xcsrfh.sdewt.entity.OtherToolsModel
import com.dalnotec.xcsrfh.sdewt.entity.SolarTimeResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeAllResp
import com.dalnotec.xcsrfh.sdewt.entity.TypeModel
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import com.dalnotec.xcsrfh.sdewt.loginAndVip.model.UserEvent
import com.dalnotec.xcsrfh.sdewt.loginAndVip.ui.LoginIndexActivity
import com.dalnotec.xcsrfh.sdewt.manager.UserManager
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.DateUtils
import com.dalnotec.xcsrfh.sdewt.util.FuncSwitchUtils
import com.dalnotec.xcsrfh.sdewt.util.GeoHelper
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.click.lastClickTime
import kotlinx.android.synthetic.main.fragment_composing_stick.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.utils.GsonUtil

/**
 * 排盘 Tab 首页 Fragment。
 */
@SuppressLint("SetTextI18n")
class ComposingStickFragment : BaseFragment() {
    /** 地址层级 */
    private var addressType: Int = 0

    /** 性别索引，0 男，1 女 */
    private var sexIndex: Int = 0

    /** 日历类型，0 公历，1 农历，2 四柱 */
    private var calendarType: Int = 0

    /** 省份 */
    private var province: ProvinceEntity? = null

    /** 城市 */
    private var city: CityEntity? = null

    /** 区县 */
    private var county: CountyEntity? = null

    /** 点击排盘时重置的标记 */
    private var fortuneFlag: Boolean = false

    /** 是否夏令时 */
    private var dst: Boolean = false

    /** 是否已经确认过出生地址 */
    private var addressConfirmed: Boolean = false

    /** 是否已经提示过存档功能 */
    private var saveTipsShown: Boolean = false

    /** 扩展工具适配器 */
    private var otherToolsAdapter: OtherToolsAdapter? = null

    /** 分组适配器 */
    private lateinit var typeAdapter: TypeAdapter

    /** 激活功能时的待执行动作 */
    private var pendingFunc: String = ""

    /** 默认纬度 */
    private val defaultLatitude = 39.926966

    /** 默认经度 */
    private val defaultLongitude = 120.000000

    /** 四柱日期文案 */
    private val siZhuLabel = "四柱："

    /** 选中日期对应的真太阳时 */
    private var solarTime: String = ""

    /** 当前日期文本 */
    private var selectedDate: String = ""

    /** 当前纬度 */
    private var latitude: Double = defaultLatitude

    /** 当前经度 */
    private var longitude: Double = defaultLongitude

    /** 当前时区 */
    private var zone: String = ""

    /**
     * The layout's synthetic view properties (topBar, tabSex, rv_type and the rest) are what every
     * method below reads and writes.
     */
    override fun getLayoutId(): Int = R.layout.fragment_composing_stick

    /**
     * Order matters here: the first loadOtherTools call runs while otherToolsAdapter is still
     * null, so it only sets up the version button; the tools list is filled by the loadOtherTools
     * call at the end of initOtherToolAdapter. initTypeList must run before anything that reaches
     * typeAdapter.
     */
    override fun initData() {
        topBar.setTitle("首页")
        // Only reads the persisted flag; showSaveTipsDialog later changes this field in memory
        // only.
        saveTipsShown =
            SpHelper(mContext, "sp_name_constant")
                .getBoolean("key_cs_save_cancel_tips", false)
        tabSex.setTabData(arrayOf("男", "女"))
        tabCalendarType.setTabData(arrayOf("公历", "农历", "四柱"))
        loadOtherTools()
        loadDefaultTime()
        loadAppTips()
        initOtherToolAdapter()
        initListener()
        loadBaZiToday()
        initTypeList()
        // When the soft keyboard closes, focus leaves the name field; returning false from the
        // listener is the value the helper expects from it.
        QMUIKeyboardHelper.setVisibilityEventListener(mActivity) { isOpen, _ ->
            if (!isOpen) {
                etName.clearFocus()
            }
            false
        }
    }

    override fun fragmentAdClose() {
        // Posting to topBar defers handlePendingFunc to a later main-thread pass, after the ad
        // close callback has returned.
        topBar.post { handlePendingFunc() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 打开日历详情页。
     */
    private fun openCalendarDetail(date: String) {
        // An empty date never opens the detail page.
        if (TextUtils.isEmpty(date)) {
            return
        }
        PerpetualCalendarDetailTabActivity.start(mContext, date, "funcCalenderDetail")
    }

    /**
     * 初始化页面事件。
     */
    private fun initListener() {
        // isRefreshing is set before loadBaZiToday runs, so that method skips its own loading
        // dialog and relies on the pull-to-refresh spinner.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            loadBaZiToday()
            loadTypeList()
        }
        // 400ms 内的重复点击不响应
        tvFortuneTelling.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The view implementing Checkable bypasses the time check. Otherwise, with clicks at
            // 1000 ms and 1300 ms, the second is dropped because 300 is not above 400; a click at
            // 1401 ms would pass.
            if (currentTimeMillis - tvFortuneTelling.lastClickTime > 400L || tvFortuneTelling is Checkable) {
                tvFortuneTelling.lastClickTime = currentTimeMillis
                // Logged-out users go to login and nothing else happens on this click.
                if (!UserManager.getInstance().isLogin()) {
                    LoginIndexActivity.start(mContext)
                } else {
                    fortuneFlag = false
                    // The key is stored before the ad so that fragmentAdClose -> handlePendingFunc
                    // knows to run the tip and startCalculate once the ad closes.
                    pendingFunc = "funcFortuneTelling"
                    // Without the VIP switch, no ad is shown and the tip dialog calls
                    // startCalculate directly.
                    if (FuncSwitchUtils.isHavePaiPanVip()) {
                        showAd()
                    } else {
                        AlmanacUtil.showSystemTip(mContext, "key_game_tips_pai_pan") {
                            startCalculate()
                        }
                    }
                }
            }
        }
        tvSelectDate.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvSelectDate.lastClickTime > 400L || tvSelectDate is Checkable) {
                tvSelectDate.lastClickTime = currentTimeMillis
                openDateTimeDialog()
            }
        }
        tvBirthAddress.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - tvBirthAddress.lastClickTime > 400L || tvBirthAddress is Checkable) {
                tvBirthAddress.lastClickTime = currentTimeMillis
                showAddressDialog()
            }
        }
        tabSex.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // 0 or 1 from the two tabs set in initData; passed straight to the detail
                // activity.
                sexIndex = position
            }

            override fun onTabReselect(position: Int) {}
        })
        tabCalendarType.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // calendarType changes before the dialog opens; if the dialog is cancelled,
                // refreshCalendarType puts it back to match the shown date.
                calendarType = position
                // Goes through the same 400 ms debounce as a real tap, so a second tab switch
                // within 400 ms of the last date click does not reopen the dialog.
                tvSelectDate.performClick()
            }

            override fun onTabReselect(position: Int) {}
        })
        switchSave.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !saveTipsShown) {
                showSaveTipsDialog()
            }
        }
        btn_type_add.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - btn_type_add.lastClickTime > 400L || btn_type_add is Checkable) {
                btn_type_add.lastClickTime = currentTimeMillis
                // Adding groups needs a logged-in user; otherwise the login screen opens.
                if (UserManager.getInstance().isLogin()) {
                    TypeActivity.start(mContext)
                } else {
                    LoginIndexActivity.start(mContext)
                }
            }
        }
    }

    /**
     * 初始化扩展工具列表。
     */
    private fun initOtherToolAdapter() {
        // Must exist before loadOtherTools can fill the grid, since loadOtherTools uses a
        // null-safe call on this field.
        otherToolsAdapter = OtherToolsAdapter()
        rvOtherTools.layoutManager = GridLayoutManager(mContext, 2)
        rvOtherTools.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                10,
                13,
            )
        )
        rvOtherTools.adapter = otherToolsAdapter
        otherToolsAdapter?.setOnItemClickListener { _, _, position ->
            val item = otherToolsAdapter?.getItem(position)
            // Ids match the ones built in loadOtherTools; any other id does nothing. Id 4 passes
            // selectedDate, which is in "yyyy-MM-dd HH:mm" form after loadDefaultTime's
            // replacement, not the label text.
            when (item?.id) {
                4 -> openCalendarDetail(selectedDate)
                3 -> AlmanacUtil.showSystemTip(mContext, "key_game_tips_wylq") {
                    WuYunLiuQiActivity.start(mContext, "funcWuYunLiuQi")
                }
                2 -> {
                    SynastryChartCreateActivity.start(mContext)
                }
                1 -> AlmanacUtil.showSystemTip(mContext, "key_game_tips_pai_pan_report") {
                    CSGenerateReportActivity.start(mContext)
                }
            }
        }
        // Fills the list now that the adapter is attached.
        loadOtherTools()
    }

    /**
     * 初始化分组列表。
     */
    private fun initTypeList() {
        typeAdapter = TypeAdapter()
        rv_type.adapter = typeAdapter
        rv_type.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // The first item gets no left gap and every later item gets dp_6 on its left, so the
        // spacing appears only between items.
        rv_type.addItemDecoration(object : RecyclerView.ItemDecoration() {
            /**
             * 设置item之间的间隔
             */
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, itemPosition, parent)
                if (itemPosition == 0) {
                    outRect.left = 0
                } else {
                    outRect.left = this@ComposingStickFragment.resources.getDimensionPixelSize(R.dimen.dp_6)
                }
            }
        })
        typeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val model = typeAdapter.getItem(position)
                rv_type.scrollToPosition(position)
                // The checked position chosen here becomes the groupId that openBaZiDetail sends.
                typeAdapter.updateCheckPosition(position)
            }

        })
        // Position 0 is checked before any data arrives so the synthetic default group is selected
        // from the start.
        typeAdapter.updateCheckPosition(0)
        loadTypeList()
    }

    /**
     * 加载分组列表。
     */
    private fun loadTypeList() {
        // Every branch ends with a synthetic "默认分组" item with id 0 at position 0, so the list is
        // never empty and position 0 always maps to group id 0. With three server groups the
        // adapter holds four items and positions 1 to 3 are the server groups.
        if (UserManager.getInstance().isLogin()) {
            RxHttp.postForm("api/baZi/getUserCaseGroupAll")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserManager.getInstance().getUserId()).asClass(TypeAllResp::class.java)
                .to(RxLife.to(this))
                .subscribe(
                    { result ->
                        if (result.code == 200 && result.`object` != null && result.`object`.size > 0) {
                            val data = ArrayList<TypeModel>()
                            val item = TypeModel()
                            item.id = 0L
                            item.groupName = "默认分组"
                            data.add(item)
                            data.addAll(result.`object`)
                            typeAdapter.setNewInstance(data)
                            // Keeps the current selection across reloads unless it now points past
                            // the end; for example, a checked position of 5 with 4 new items
                            // resets to 0, so openBaZiDetail's getItem stays in range.
                            if (typeAdapter.baseCheckPosition >= typeAdapter.data.size) {
                                typeAdapter.updateCheckPosition(0)
                            }
                        } else {
                            // Unlike the success branch, failure always resets the selection to
                            // the default group.
                            typeAdapter.updateCheckPosition(0)
                            val data = ArrayList<TypeModel>()
                            val item = TypeModel()
                            item.id = 0L
                            item.groupName = "默认分组"
                            data.add(item)
                            typeAdapter.setNewInstance(data)
                        }
                    },
                    { _ ->
                        typeAdapter.updateCheckPosition(0)
                        val data = ArrayList<TypeModel>()
                        val item = TypeModel()
                        item.id = 0L
                        item.groupName = "默认分组"
                        data.add(item)
                        typeAdapter.setNewInstance(data)
                    }
                )

        } else {
            // Logged-out users only ever see the default group.
            typeAdapter.updateCheckPosition(0)
            val data = ArrayList<TypeModel>()
            val item = TypeModel()
            item.id = 0L
            item.groupName = "默认分组"
            data.add(item)
            typeAdapter.setNewInstance(data)
        }
    }

    /**
     * 加载首页默认时间设置。
     */
    private fun loadDefaultTime() {
        // Only the row with id 1 is read; when it is missing, a fresh CSDefaultTimeModel(1)
        // supplies the defaults.
        val item = LitePal.where("id = ?", "1").findFirst(CSDefaultTimeModel::class.java) ?: CSDefaultTimeModel(1)

        dst = item.isDST
        calendarType = item.typePosition
        tabCalendarType.currentTab = item.typePosition
        // refreshCalendarType later uses this label text to recognise the four-pillar type, so it
        // must match siZhuLabel exactly.
        tvSelectDateTitle.text = if (item.typePosition == 2) siZhuLabel else "出生日期："

        // defaultType 1 means use the current time; "yyyy年MM月dd日 HH:mm" is turned into "yyyy-MM-dd
        // HH:mm" for selectedDate while the label keeps the Chinese form.
        if (item.defaultType == 1) {
            val date = DateUtils.getCurrentDate("yyyy年MM月dd日 HH:mm")
            tvSelectDate.text = date
            setSelectedDate(
                date.replace("年", "-")
                    .replace("月", "-")
                    .replace("日", "")
            )
        } else {
            // Otherwise the stored description goes on the label and the stored selectDate becomes
            // selectedDate.
            tvSelectDate.text = item.dateDesc
            setSelectedDate(item.selectDate)
        }
    }

    /**
     * 根据当前日期文本恢复日历类型。
     */
    private fun refreshCalendarType() {
        // Works from the labels: the four-pillar title gives 2, a date label containing "日" gives
        // 0, and anything else gives 1. The tab is then moved to match, undoing a tab change whose
        // date dialog was cancelled.
        calendarType = if (TextUtils.equals(tvSelectDateTitle.text.toString(), siZhuLabel)) {
            2
        } else if (tvSelectDate.text.toString().contains("日")) {
            0
        } else {
            1
        }
        tabCalendarType.currentTab = calendarType
    }

    /**
     * 设置选中日期并同步真太阳时文案。
     */
    private fun setSelectedDate(date: String) {
        // solarTime is reset to the raw date, so until requestSolarTime succeeds both fields are
        // equal and startCalculate uses the unadjusted date.
        selectedDate = date
        solarTime = date
        tvSolarTime.text = "真太阳时:$selectedDate"
    }

    /**
     * 加载首页扩展工具。
     */
    private fun loadOtherTools() {
        // Ids 2 and 1 depend on feature switches while 3 and 4 are always added, giving an order
        // of 2, 1, 3, 4 when all are on.
        val data = ArrayList<OtherToolsModel>()
        // 合盘
        if (FuncSwitchUtils.isHaveHePan()) {
            data.add(OtherToolsModel(2, R.mipmap.icon_tools_he_pan))
        }
        // 排盘报告
        if (FuncSwitchUtils.isHavePaiPanReport()) {
            data.add(OtherToolsModel(1, R.mipmap.icon_tools_cs_report))
        }
        //五运六气
        data.add(OtherToolsModel(3, R.mipmap.icon_tools_wu_yun_liu_qi))
        //日历
        data.add(OtherToolsModel(4, R.mipmap.icon_tools_perpetual_calendar))
        // Replaces the whole list; a null-safe call, so this has no effect before
        // initOtherToolAdapter.
        otherToolsAdapter?.setList(data)

        // The version button's visibility and click handler follow the switch each time this runs,
        // including on event tag 10000.
        if (FuncSwitchUtils.isShowUpdateVersion()) {
            tvGetNewVersion.visibility = View.VISIBLE
            // 400ms 内的重复点击不响应
            tvGetNewVersion.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - tvGetNewVersion.lastClickTime > 400L || tvGetNewVersion is Checkable) {
                    tvGetNewVersion.lastClickTime = currentTimeMillis
                    AlmanacUtil.checkLoginAndVip(mContext)
                }
            }
        } else {
            tvGetNewVersion.visibility = View.GONE
        }
    }

    /**
     * 打开地址选择弹窗。
     */
    private fun showAddressDialog() {
        // The dialog is seeded with the previous selection so it opens on the last chosen place.
        val dialog = AddressSelectDialog(mContext, addressType, province, city, county)
        dialog.setOnAddressSelectListener(object : AddressSelectDialog.IOnAddressSelectListener {
            override fun onAddressSelect(
                province: ProvinceEntity,
                city: CityEntity,
                county: CountyEntity,
                addressType: Int,
                isConfirm: Boolean,
            ) {
                // Stored even when not confirmed; openDateTimeDialog only requests a solar time
                // after a confirmed address.
                addressConfirmed = isConfirm
                // An unconfirmed close keeps the old place and coordinates but drops any adjusted
                // time back to the raw date.
                if (!isConfirm) {
                    solarTime = selectedDate
                    tvSolarTime.text = "真太阳时:$solarTime"
                    return
                }
                this@ComposingStickFragment.addressType = addressType
                this@ComposingStickFragment.province = province
                this@ComposingStickFragment.city = city
                this@ComposingStickFragment.county = county
                // Type 0 geocodes the full province, city and county text in the background; any
                // other type reads longitude and zone from JSON in city.code and sets latitude to
                // 0.0.
                if (addressType == 0) {
                    if (TextUtils.isEmpty(province.name).not() && TextUtils.isEmpty(city.name).not()) {
                        tvBirthAddress.text = province.name + city.name + county.name
                        showLoadingMessage("经纬信息获取中")
                        // Geocoding runs on the IO dispatcher; only the label update,
                        // dismissLoading and the solar-time request are switched back to Main.
                        lifecycleScope.launch(Dispatchers.IO) {
                            val coordinates: GeoHelper.LatLng? =
                                GeoHelper.getInstance().geocode(tvBirthAddress.text.toString())
                            // On a failed lookup, the coordinates go back to the defaults,
                            // tvLngLat keeps its old text and no solar-time request is made.
                            if (coordinates == null) {
                                dismissLoading()
                                Log.d("testXX", "-----------coordinates is null ------------------")
                                latitude = defaultLatitude
                                longitude = defaultLongitude
                                zone = ""
                            } else {
                                latitude = coordinates.latitude
                                longitude = coordinates.longitude
                                zone = ""
                                withContext(Dispatchers.Main) {
                                    tvLngLat.text =
                                        "地址经纬:" + GeoHelper.getInstance().formatCoordinates(latitude, longitude)
                                    dismissLoading()
                                    // Passing false means the request is skipped while the
                                    // calendar type is 2.
                                    requestSolarTime(isShowDialog = false)
                                }
                                Log.d("testXX", "--coordinates: latitude" + latitude + " ，longitude:  " + longitude)
                            }
                        }
                    } else {
                        dismissLoading()
                        Toast.makeText(requireActivity(), "未选择省市区", Toast.LENGTH_SHORT).show()
                        latitude = defaultLatitude
                        longitude = defaultLongitude
                        zone = ""
                    }
                } else {
                    if (TextUtils.isEmpty(province.name).not() && TextUtils.isEmpty(city.name).not()) {
                        tvBirthAddress.text = province.name + city.name
                        // Only longitude and zone come from the JSON, so latitude is always 0.0
                        // for this address type.
                        latitude = 0.0
                        if (city.code.isNullOrEmpty().not()) {
                            // GwAddressTypeToken supplies the generic type Gson needs to build a
                            // GwAddressInfoModel from the code string.
                            val gAddressInfo: GwAddressInfoModel? = GsonUtil.fromJson(
                                city.code,
                                GwAddressTypeToken().type
                            )
                            if (gAddressInfo != null) {
                                longitude = gAddressInfo.longitude.toDouble()
                                zone = gAddressInfo.zone
                            } else {
                                // A longitude of 0.0 makes requestSolarTime(false) return without
                                // a request, leaving solarTime equal to the raw date.
                                longitude = 0.0
                                zone = ""
                            }
                        } else {
                            longitude = 0.0
                            zone = ""
                        }
                        tvLngLat.text = "地址经纬:" + GeoHelper.getInstance().formatLongitude(longitude)
                        requestSolarTime(false)
                    } else {
                        dismissLoading()
                        Toast.makeText(requireActivity(), "未选择国家地区", Toast.LENGTH_SHORT).show()
                        latitude = defaultLatitude
                        longitude = defaultLongitude
                        zone = ""
                    }
                }
            }
        })
        dialog.show()
    }

    /**
     * 打开日期选择弹窗。
     */
    private fun openDateTimeDialog() {
        // The dialog opens on the current type, date and DST flag so it can show the existing
        // choice.
        val dialog = DateTimeSelectDialog(mContext, calendarType, selectedDate, dst)
        dialog.setOnDateSelectListener(object : DateTimeSelectDialog.IOnDateSelectListener {
            override fun onDateSelect(calendarType: Int, selectDate: String, dateDesc: String, isDST: Boolean) {
                dst = isDST
                // The DST badge is only updated here; loadDefaultTime sets dst without touching
                // it.
                tvDSTStatus.visibility = if (dst) View.VISIBLE else View.GONE
                this@ComposingStickFragment.calendarType = calendarType
                tabCalendarType.currentTab = this@ComposingStickFragment.calendarType
                tvSelectDateTitle.text = if (this@ComposingStickFragment.calendarType == 2) siZhuLabel else "出生日期："
                tvSelectDate.text = dateDesc
                setSelectedDate(selectDate)
                // isShowDialog true bypasses the longitude check in requestSolarTime, so a request
                // goes out even when longitude is 0.0, as long as an address was confirmed and the
                // type is not four-pillar.
                if (this@ComposingStickFragment.calendarType != 2 && addressConfirmed) {
                    requestSolarTime(true)
                }
            }

            override fun onClickCancel() {
                // Cancelling restores calendarType and the tab from the labels, since a tab tap
                // already changed them before the dialog opened.
                refreshCalendarType()
            }
        })
        dialog.show()
    }

    /**
     * 弹出存档功能提示。
     */
    private fun showSaveTipsDialog() {
        val dialog = SystemTipsSaveDialog(mContext)
        dialog.setTipsListener(object : SystemTipsSaveDialog.TipListener {
            override fun doLeftEvent(dialog: SystemTipsSaveDialog, isShowTip: Boolean) {
                // The left button leaves the save switch on.
                switchSave.isChecked = true
            }

            override fun doRightEvent(dialog: SystemTipsSaveDialog, isShowTip: Boolean) {
                // The right button records the dialog's tip flag; once true, later switch toggles
                // skip this dialog for the rest of the fragment's life.
                saveTipsShown = isShowTip
            }
        })
        dialog.show()
    }

    /**
     * 开始排盘。
     */
    private fun startCalculate() {
        // Normally the label text is sent as the date; in four-pillar mode solarTime is sent
        // instead, since no solar time is fetched in that mode.
        var date = tvSelectDate.text.toString()
        if (calendarType == 2) {
            date = solarTime
        }
        // Both values must be non-empty; otherwise a toast is shown and no page opens.
        if (TextUtils.isEmpty(solarTime) || TextUtils.isEmpty(date)) {
            Toast.makeText(requireActivity(), "请选择日期或者四柱", Toast.LENGTH_SHORT).show()
            return
        }
        // When DateUtils.isZiShi is true outside four-pillar mode, the user picks the flag in
        // RatHourSelDialog; in every other case true is passed.
        if (DateUtils.isZiShi(solarTime) && calendarType != 2) {
            RatHourSelDialog(mContext, solarTime, object : RatHourSelDialog.OnFuncListener {
                override fun onCheckWanZiShi(isTHourBasedOnZhiShi: Boolean) {
                    openBaZiDetail(date, isTHourBasedOnZhiShi)
                }
            }).show()
        } else {
            openBaZiDetail(date, true)
        }
    }

    /**
     * 打开排盘结果页。
     */
    private fun openBaZiDetail(date: String, isTHourBasedOnZhiShi: Boolean) {
        // Reads most inputs straight from views at launch time. The save flag becomes 1 or 0, and
        // groupId is the checked group's id, 0 for the default group; typeAdapter must already
        // hold data, which loadTypeList always supplies.
        ComposingStickDetailTabActivity.start(
            mContext,
            if (switchSave.isChecked) 1 else 0,
            date,
            solarTime,
            tvBirthAddress.text.toString(),
            latitude.toString(),
            longitude.toString(),
            sexIndex,
            etName.text.toString(),
            getDstValue(),
            isSplitZiShi = isTHourBasedOnZhiShi,
            groupId = typeAdapter.getItem(typeAdapter.baseCheckPosition).id
        )
    }

    /**
     * 加载今日排盘四柱。
     */
    private fun loadBaZiToday() {
        // Clearing any open loading dialog first keeps repeated calls from stacking dialogs.
        dismissLoading()
        if (!swipeRefreshLayout.isRefreshing) {
            showLoadingMessage("正在加载")
        }
        // The "yyyy.MM.dd.HH" string splits on dots into exactly four parts, used as year, month,
        // day and hour.
        val dateStr = DateUtils.getCurrentDate("yyyy.MM.dd.HH")
        val dateItem = dateStr.split(".")
        RxHttp.postForm("api/baZi/getBaZiOnToday")
            .add("appid", "YOUR_APP_ID")
            .add("year", dateItem[0])
            .add("month", dateItem[1])
            .add("day", dateItem[2])
            .add("hour", dateItem[3])
            .asClass(ComposingStickResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { result ->
                    dismissLoading()
                    swipeRefreshLayout.isRefreshing = false
                    if (result.code == 200) {
                        val item = result.obj
                        tvCellSiZhuYear.text = item.getTianGanYear() + item.getDiZhiYear() + "年"
                        tvCellSiZhuMonth.text = item.getTianGanMonth() + item.getDiZhiMonth() + "月"
                        tvCellSiZhuDay.text = item.getTianGanDay() + item.getDiZhiDay() + "日"
                        tvCellSiZhuHour.text = item.getTianGanHour() + item.getDiZhiHour() + "时"
                        tvCellLunarDate.text = item.getNongLiYear() + item.getNongLiMonth() + item.getNongLiDay()
                        tvCellHuiLiDate.text = "阳历：" + item.getYear() + "年" + item.getMonth() + "月" + item.getDay() + "日"
                        // Posted with position 1, so this fragment's own onEvent, which only
                        // handles tag 100017 at position 0, does not redraw the cells again.
                        EventBus
                            .getDefault()
                            .post(EventBusBean(100017, 1, item))
                    } else {
                        // Non-200 replies leave the previous cell text in place.
                        Toast.makeText(requireActivity(), "未获取到数据，" + result.msg, Toast.LENGTH_SHORT).show()
                    }
                },
                { _ ->
                    swipeRefreshLayout.isRefreshing = false
                    dismissLoading()
                    Toast.makeText(requireActivity(), "未获取到数据，请下拉刷新重试", Toast.LENGTH_SHORT).show()
                }
            )
    }

    /**
     * 获取夏令时标记。
     */
    private fun getDstValue(): Int = if (dst) 1 else 0

    /**
     * 请求真太阳时。
     */
    private fun requestSolarTime(isShowDialog: Boolean) {
        // Unless forced, there is no request when longitude is 0.0 or the type is four-pillar.
        // Forced calls, from the date dialog, always send one.
        if (!isShowDialog && (longitude == 0.0 || calendarType == 2)) {
            return
        }
        showLoadingMessage("正在查询真太阳时")
        RxHttp.postForm("api/baZi/getSolarTime")
            .add("appid", "YOUR_APP_ID")
            .add("longitudeStr", this.longitude)
            .add("dateStr", this.selectedDate)
            .add("isDST", getDstValue())
            .add("zone", zone)
            .asClass(SolarTimeResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { result ->
                    dismissLoading()
                    // An empty reply drops solarTime back to the raw date but leaves tvSolarTime's
                    // current text.
                    if (result.data.length > 0) {
                        solarTime = result.data
                        tvSolarTime.text = "真太阳时:$solarTime"
                    } else {
                        solarTime = this@ComposingStickFragment.selectedDate
                    }
                },
                { _ ->
                    solarTime = this@ComposingStickFragment.selectedDate
                    dismissLoading()
                }
            )
    }

    /**
     * 加载首页提示语。
     */
    private fun loadAppTips() {
        // The banner is shown only for a 200 reply with non-empty content; every other outcome
        // hides it.
        RxHttp.postForm("api/getAppStreamer")
            .add("appid", "YOUR_APP_ID")
            .add("channel", getString(R.string.channel))
            .asClass(AppTipsResp::class.java)
            .to(RxLife.to(this))
            .subscribe(
                { result ->
                    if (result.code == 200) {
                        val item = result.`object`
                        if (TextUtils.isEmpty(item.content)) {
                            tvAppTips.visibility = View.GONE
                        } else {
                            tvAppTips.visibility = View.VISIBLE
                            tvAppTips.isSelected = true
                            tvAppTips.text = item.content
                        }
                    } else {
                        tvAppTips.visibility = View.GONE
                    }
                },
                { _ ->
                    tvAppTips.visibility = View.GONE
                }
            )
    }

    /**
     * 处理等待执行的入口跳转。
     */
    private fun handlePendingFunc() {
        // Nothing is done when no key is pending, so an ad closed without a pending action has no
        // effect.
        if (TextUtils.isEmpty(pendingFunc)) {
            return
        }
        // The keyboard is hidden before any tip or page opens on top of the name field.
        KeyboardUtils.hideSoftInput(etName)
        // Only these five keys lead anywhere; any other key is still recorded and cleared below.
        when (pendingFunc) {
            "funcFortuneTelling" -> {
                AlmanacUtil.showSystemTip(mContext, "key_game_tips_pai_pan") {
                    startCalculate()
                }
            }
            "funcCalenderDetail" -> {
                // This key opens today's date, not the date chosen on the form.
                val date = DateUtils.getCurrentDate("yyyy年MM月dd日")
                openCalendarDetail(date)
            }
            "func28Constellation" -> {
                WebActivity.start(mContext, 0)
            }
            "func64Trigram" -> {
                WebActivity.start(mContext, 1)
            }
            "funcWuYunLiuQi" -> {
                WuYunLiuQiActivity.start(mContext, pendingFunc)
            }
        }
        // Recording and clearing after the switch means each stored key runs at most once per ad
        // close.
        FuncSwitchUtils.recordFuncUse(pendingFunc)
        pendingFunc = ""
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 登录态变化后刷新分组列表。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // Any login-state change reloads the groups, which becomes the default-only list once
        // logged out.
        loadTypeList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventBusBean) {
        // Tags handled: 10000 reloads tools once the adapter exists, 10006 reloads the default
        // time, 10008 reloads groups, 100016 carries a Boolean about the solar time and 100017 at
        // position 0 carries a model for the cells.
        if (event.tag == 10000 && otherToolsAdapter != null) {
            loadOtherTools()
        } else if (event.tag == 10006) {
            loadDefaultTime()
        } else if (event.tag == 10008) {
            loadTypeList()
        } else if (event.tag == 100016) {
            // Anything other than a Boolean payload is ignored.
            if (event.data != null && event.data is Boolean) {
                val isRefresh = event.data as Boolean
                if (isRefresh) {
                    //有地址之后，才需要更新真太阳时
                    if (!TextUtils.isEmpty(province?.name) && !TextUtils.isEmpty(city?.name)) requestSolarTime(false)
                }else{
                    // A false payload drops the adjusted time and shows the raw date.
                    solarTime = selectedDate
                    tvSolarTime.text = "真太阳时:$solarTime"
                }
            }
        } else if (event.tag == 100017 && event.position == 0) {
            // Only a ComposingStickModel payload is drawn; the layout matches the success branch
            // of loadBaZiToday.
            if (event.data != null && event.data is ComposingStickModel) {
                val item = event.data as ComposingStickModel
                tvCellSiZhuYear.text = item.getTianGanYear() + item.getDiZhiYear() + "年"
                tvCellSiZhuMonth.text = item.getTianGanMonth() + item.getDiZhiMonth() + "月"
                tvCellSiZhuDay.text = item.getTianGanDay() + item.getDiZhiDay() + "日"
                tvCellSiZhuHour.text = item.getTianGanHour() + item.getDiZhiHour() + "时"
                tvCellLunarDate.text = item.getNongLiYear() + item.getNongLiMonth() + item.getNongLiDay()
                tvCellHuiLiDate.text = "阳历：" + item.getYear() + "年" + item.getMonth() + "月" + item.getDay() + "日"
            }
        }
    }
}
