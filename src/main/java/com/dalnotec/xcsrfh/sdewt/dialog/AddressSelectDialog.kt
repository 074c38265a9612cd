/*
 * Lets the user pick either a domestic address (province, city, county) or an overseas one
 * (country and city) from two wheel layouts, and can fill the domestic wheel from the device
 * location. initView restores the saved solar-time switch, starts a background parse of two JSON
 * assets whose results fill both wheels on the UI thread, and then wires the listeners. The
 * selected tab decides which wheel is read when OK is pressed, and the result goes to the listener
 * from setOnAddressSelectListener. Location lookups go from a permission request to a LocationUtil
 * callback, take the first Address, and pass it to setLocationData, which matches names off the
 * main thread before setting the wheel defaults on the UI thread.
 */
package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.location.Address
import android.location.Location
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.doris.media.picker.utils.permission.PermissionUtils
import com.flyco.tablayout.listener.OnTabSelectListener
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.github.gzuliyujiang.wheelpicker.impl.AddressProvider
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser
import com.hjq.permissions.XXPermissions
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.dalnotec.xcsrfh.sdewt.base.BaseBottomSheetDialog
import com.dalnotec.xcsrfh.sdewt.config.AppConfig
import com.dalnotec.xcsrfh.sdewt.util.AlmanacUtil
import com.dalnotec.xcsrfh.sdewt.util.AssetUtils
import com.dalnotec.xcsrfh.sdewt.util.LocationUtil
import com.dalnotec.xcsrfh.sdewt.util.SpHelper
import com.dalnotec.xcsrfh.sdewt.util.ext.singleClick
import kotlinx.android.synthetic.main.dialog_address_select.*
import org.jetbrains.anko.runOnUiThread
import kotlin.concurrent.thread

/**
 * mode picks the starting tab: 0 shows the domestic panel and any other value shows the overseas
 * panel. mProvince, mCity and mCounty are the starting selection, and they are used only when
 * every level that mode needs is non-null.
 */
class AddressSelectDialog(private val mContext: Context, private val mode: Int, private val mProvince: ProvinceEntity?, private val mCity: CityEntity?, private val mCounty: CountyEntity?) : BaseBottomSheetDialog(mContext) {

    /**
     * Stays null until setOnAddressSelectListener is called. Every call goes through ?., so
     * confirming or closing without a listener only dismisses the dialog.
     */
    private var mListener: IOnAddressSelectListener? = null
    /**
     * Assigned in initView. Reading or writing the solar-time switch state before initView has run
     * would throw.
     */
    private lateinit var sharedPreferencesUtils: SpHelper

    /**
     * tabIndex is the tab that was active on confirm, 0 for domestic and 1 for overseas. For
     * overseas picks, county is a fresh, empty CountyEntity.
     */
    interface IOnAddressSelectListener {
        fun onAddressSelect(province: ProvinceEntity, city: CityEntity, county: CountyEntity, tabIndex: Int, solarTime: Boolean)
        /**
         * Default is a no-op. It is invoked only from the close button, not from OK.
         */
        fun onClickCancel() {}
    }

    /**
     * Requests both location permissions and, once they are granted, initialises LocationUtil and
     * registers a change listener. Each of the three failure checks (null or 0,0 coordinates, an
     * empty or null address list, a null first address) hides loading and shows a toast with one,
     * two or three exclamation marks. These marks tell the failed checks apart. On success the
     * first Address goes to setLocationData and LocationUtil is released.
     */
    fun getLocation() {
        PermissionUtils.requestPermissions(mContext as BaseActivity,
                "用于选择定位功能，展示您当前位置。",
                object : PermissionUtils.PermissionListener {
                    override fun havePermission() {
                        val locationUtil = LocationUtil.getInstance()
                        locationUtil.init(mContext)
                        locationUtil.addLocationListener(object : LocationUtil.LocationChangeListener {
                            override fun onLocationChanged(location: Location?) {
                                if (location == null || (location.latitude == 0.0 && location.longitude == 0.0)) {
                                    hideLoading()
                                    Toast.makeText(context, "未获取到地址!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val addresses = LocationUtil.getInstance().getAddresses()
                                if (addresses == null || addresses.isEmpty()) {
                                    hideLoading()
                                    Toast.makeText(context, "未获取到地址!!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val address = addresses[0]
                                if (address == null) {
                                    hideLoading()
                                    Toast.makeText(context, "未获取到地址!!!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                setLocationData(address)
                                LocationUtil.getInstance().release()
                            }
                        })
                    }
                }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

    }

    /**
     * Does the same lookup as getLocation but also records the outcome on tvSelLocation's tag:
     * false after any failure and the Address after success. The tvSelLocation click handler later
     * reads this tag instead of starting a new lookup.
     */
    fun getVivoLocation() {
        PermissionUtils.requestPermissions(mContext as BaseActivity,
                "用于选择定位功能，展示您当前位置。",
                object : PermissionUtils.PermissionListener {
                    override fun havePermission() {
                        val locationUtil = LocationUtil.getInstance()
                        locationUtil.init(mContext)
                        locationUtil.addLocationListener(object : LocationUtil.LocationChangeListener {
                            override fun onLocationChanged(location: Location?) {
                                if (location == null || (location.latitude == 0.0 && location.longitude == 0.0)) {
                                    hideLoading()
                                    tvSelLocation.setTag(false)
                                    Toast.makeText(context, "未获取到地址!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val addresses = LocationUtil.getInstance().getAddresses()
                                if (addresses == null || addresses.isEmpty()) {
                                    hideLoading()
                                    tvSelLocation.setTag(false)
                                    Toast.makeText(context, "未获取到地址!!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                val address = addresses[0]
                                if (address == null) {
                                    hideLoading()
                                    tvSelLocation.setTag(false)
                                    Toast.makeText(context, "未获取到地址!!!", Toast.LENGTH_SHORT).show()
                                    return
                                }
                                setLocationData(address)
                                tvSelLocation.setTag(address)
                                LocationUtil.getInstance().release()
                            }
                        })
                    }
                }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
        )
    }

    /**
     * Does nothing when no loading dialog has been created by showLoadingC.
     */
    fun hideLoading() {
        if (loadingDialog == null) {
            return
        }
        loadingDialog?.dismiss()
    }

    override fun initView() {
        // The helper must exist before the switch is read. When the key has never been saved, the
        // switch starts checked.
        sharedPreferencesUtils = SpHelper(context, "sp_name_constant")
        switchSolarTime.isChecked = sharedPreferencesUtils.getBoolean("key_switch_solar_time", true)
        initAddressView()
        initListener()
    }

    fun setOnAddressSelectListener(listener: IOnAddressSelectListener) {
        mListener = listener
    }

    /**
     * Both wheels show their loading state until the background thread posts the parsed data back.
     * An asset that reads as empty text leaves that wheel with an empty list.
     */
    private fun initAddressView() {
        wheelLayout.showLoading()
        wheelLayout1.showLoading()
        // Parse both address files off the main thread, then fill the wheels on the UI thread
        thread {
            val jsonStr = AssetUtils.readAssetText("json_data/china_address.json")
            // In the domestic JSON, provinces carry code, name and cityList, cities carry code,
            // name and areaList, and counties carry code and name.
            val parserBuilder = AddressJsonParser.Builder()
            parserBuilder.provinceCodeField("code")
            parserBuilder.provinceNameField("name")
            parserBuilder.provinceChildField("cityList")
            parserBuilder.cityCodeField("code")
            parserBuilder.cityNameField("name")
            parserBuilder.cityChildField("areaList")
            parserBuilder.countyCodeField("code")
            parserBuilder.countyNameField("name")
            val parser = parserBuilder.build()
            var data: List<ProvinceEntity> = ArrayList()
            if (!TextUtils.isEmpty(jsonStr)) {
                data = parser.parseData(jsonStr)
            }
            val gwJsonStr = AssetUtils.readAssetText("json_data/overseas_address.json")
            // Overseas entries map countries to the province level via countryName and
            // cityDataList. Cities take their name from cityName and their code from data, and no
            // county fields are configured.
            val gwParserBuilder = AddressJsonParser.Builder()
            gwParserBuilder.provinceNameField("countryName")
            gwParserBuilder.provinceChildField("cityDataList")
            gwParserBuilder.cityNameField("cityName")
            gwParserBuilder.cityCodeField("data")
            val gwParser = gwParserBuilder.build()
            var gwData: List<ProvinceEntity> = ArrayList()
            if (!TextUtils.isEmpty(gwJsonStr)) {
                gwData = gwParser.parseData(gwJsonStr)
            }
            // Wheel data and defaults must be set on the UI thread, after parsing has finished.
            mContext.runOnUiThread {
                wheelLayout.setData(AddressProvider(data, 0))
                wheelLayout1.setData(AddressProvider(gwData, 1))
                // Example: with mode 0 and all three entities given, the domestic wheel opens on
                // them. If any one of them is null it falls back to the fixed default, and the
                // overseas wheel always gets its fixed default. With any other mode, only province
                // and city need to be non-null.
                if (mode == 0) {
                    if (mProvince != null && mCity != null && mCounty != null) {
                        wheelLayout.setDefaultValue(mProvince.name, mCity.name, mCounty.name)
                    } else {
                        wheelLayout.setDefaultValue("北京市", "北京市", "东城区")
                    }
                    wheelLayout1.setDefaultValue("新加坡GMT+8", "新加坡", null)
                } else {
                    if (mProvince != null && mCity != null) {
                        wheelLayout1.setDefaultValue(mProvince.name, mCity.name, null)
                    } else {
                        wheelLayout1.setDefaultValue("新加坡GMT+8", "新加坡", null)
                    }
                    wheelLayout.setDefaultValue("北京市", "北京市", "东城区")
                }
                wheelLayout.hideLoading()
                wheelLayout1.hideLoading()
            }
        }
    }

    private fun initListener() {
        ivClose.singleClick {
            mListener?.onClickCancel()
            dismiss()
        }

        tvOk.singleClick {
            setAddressSelectData()
        }
        // The location button is shown only when AppConfig does not report a domestic build.
        if (AppConfig.isDomestic()) {
            tvSelLocation.visibility = View.GONE
        } else {
            tvSelLocation.visibility = View.VISIBLE
        }

        // In the domestic branch with permissions already granted, it reuses the cached tag: an
        // Address is applied again, false shows a failure toast, and no tag means a lookup is
        // still pending. Without the permissions it starts getVivoLocation. Outside the domestic
        // branch, every click starts a fresh getLocation.
        tvSelLocation.singleClick {
            if (AppConfig.isDomestic()) {
                if (XXPermissions.isGranted(mContext, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
                    if (tvSelLocation.tag != null && tvSelLocation.tag is Address) {
                        setLocationData(tvSelLocation.tag as Address)
                    } else if (tvSelLocation.tag != null && tvSelLocation.tag == false) {
                        Toast.makeText(mContext, "未获取到地址", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(mContext, "正在获取地址...", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    getVivoLocation()
                }
            } else {
                getLocation()
            }
        }
        tvSolarTimeTitle.singleClick {
            HtmlParaphraseDialog(mContext, "真太阳时", AlmanacUtil.trueSolarTimeHtml).show()

        }
        // Tab 0 shows the domestic panel cl_gn and tab 1 shows the overseas panel cl_gw.
        // setAddressSelectData uses the same index to choose which wheel to read.
        tabType.setTabData(arrayOf("国内", "国外"))
        tabType.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    cl_gn.visibility = View.VISIBLE
                    cl_gw.visibility = View.GONE
                } else {
                    cl_gn.visibility = View.GONE
                    cl_gw.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Visibility is also set directly here, so the first panel shown matches mode.
        tabType.currentTab = mode
        if (mode == 0) {
            cl_gn.visibility = View.VISIBLE
            cl_gw.visibility = View.GONE
        } else {
            cl_gn.visibility = View.GONE
            cl_gw.visibility = View.VISIBLE
        }
    }

    /**
     * The switch state is saved before the wheels are read, so it persists even when no listener
     * is set. The casts assume the wheels already hold the parsed entities. The overseas branch
     * reads only the first two wheels and sends an empty county. The dialog is dismissed after the
     * listener returns.
     */
    fun setAddressSelectData() {
        sharedPreferencesUtils.putBoolean("key_switch_solar_time", switchSolarTime.isChecked)
        if (tabType.currentTab == 0) {
            val province = wheelLayout.firstWheelView.currentItem as ProvinceEntity
            val city = wheelLayout.secondWheelView.currentItem as CityEntity
            val county = wheelLayout.thirdWheelView.currentItem as CountyEntity
            mListener?.onAddressSelect(province, city, county, tabType.currentTab, switchSolarTime.isChecked)
        } else {
            val province = wheelLayout1.firstWheelView.currentItem as ProvinceEntity
            val city = wheelLayout1.secondWheelView.currentItem as CityEntity
            mListener?.onAddressSelect(province, city, CountyEntity(), tabType.currentTab, switchSolarTime.isChecked)
        }
        dismiss()
    }

    override fun getContentViewId(): Int = R.layout.dialog_address_select

    /**
     * Maps a geocoded Address onto the domestic wheel. adminArea is the province, locality is the
     * city and subLocality is the county. If locality is empty, a toast is shown and the method
     * stops without touching the wheel.
     */
    fun setLocationData(address: Address) {
        thread {
            var pName = address.adminArea
            var cName = address.locality
            var dName = address.subLocality
            if (TextUtils.isEmpty(cName)) {
                context.runOnUiThread {
                    Toast.makeText(context, "未获取到城市位置", Toast.LENGTH_SHORT).show()
                }
                return@thread
            }
            // Matching happens only when adminArea has at least two characters; otherwise the raw
            // located names go straight to setDefaultValue.
            if (!TextUtils.isEmpty(pName)) {
                if (pName.length >= 2) {
                    // Match the located names against the wheel entries by prefix
                    if (wheelLayout.firstWheelView != null) {
                        // Example: adminArea "广东省" gives the search key "广东", which matches the
                        // first province whose name contains it. If nothing matches, pName keeps
                        // the located value.
                        val findPName = pName.substring(0, 2)
                        for (s in wheelLayout.firstWheelView.data) {
                            if (s is ProvinceEntity) {
                                if (!TextUtils.isEmpty(findPName)) {
                                    if (s.name.contains(findPName)) {
                                        pName = s.name
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (wheelLayout.secondWheelView != null) {
                        // The city key is the first two characters of locality. The list searched
                        // is whatever the second wheel currently holds.
                        val findCName = cName.substring(0, 2)
                        for (s in wheelLayout.secondWheelView.data) {
                            if (s is CityEntity) {
                                if (!TextUtils.isEmpty(findCName)) {
                                    if (s.name.contains(findCName)) {
                                        cName = s.name
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (wheelLayout.thirdWheelView != null) {
                        // Counties are matched by the whole subLocality string rather than a
                        // two-character prefix. They are searched in the third wheel's current
                        // items.
                        for (s in wheelLayout.thirdWheelView.data) {
                            if (s is CountyEntity) {
                                if (!TextUtils.isEmpty(dName)) {
                                    if (s.name.contains(dName)) {
                                        dName = s.name
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Wheel updates and dismissing the loading dialog must run on the UI thread. The names
            // passed here are wheel names where a match was found and the raw located names
            // otherwise.
            context.runOnUiThread {
                hideLoading()
                wheelLayout.setDefaultValue(pName, cName, dName)
            }
        }
    }


    /**
     * Set by showLoadingC and dismissed by hideLoading.
     */
    private var loadingDialog: QMUITipDialog? = null

    /**
     * Replaces the stored reference with a new loading-style tip dialog that shows text, then
     * displays it.
     */
    private fun showLoadingC(text: String) {
        loadingDialog = null
        loadingDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create()
        loadingDialog?.show()
    }


}
