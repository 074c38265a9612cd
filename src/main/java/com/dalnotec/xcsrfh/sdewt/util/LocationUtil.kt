/*
 * Keeps one shared location tracker that registers itself with the system LocationManager for
 * network and GPS updates and passes each fix on to every registered LocationChangeListener.
 * Callers get the instance from getInstance, call init with an Activity, then add listeners. A
 * listener added after a fix is known receives lastLocation at once. If permission is missing,
 * init asks for it and runs the same registration once it is granted. release unregisters updates,
 * drops all listeners and clears the singleton, so the next getInstance starts from an empty
 * object.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hjq.permissions.XXPermissions
import com.dalnotec.xcsrfh.sdewt.entity.event.EventBusBean
import java.util.Locale
import org.greenrobot.eventbus.EventBus

/**
 * Implements LocationListener so that this same object can be passed to requestLocationUpdates and
 * later to removeUpdates.
 */
class LocationUtil private constructor() : LocationListener {

    /**
     * Stays null until init runs, so getAddresses returns null before then.
     */
    private var geocoder: Geocoder? = null
    var locationManager: LocationManager? = null
        private set
    /**
     * Within this class, entries are removed only by release, which clears all of them together.
     */
    val locationListeners = ArrayList<LocationChangeListener>()
    /**
     * Holds the newest fix from either getLastKnownLocation or onLocationChanged; whichever
     * provider reports last wins.
     */
    var lastLocation: Location? = null

    /**
     * 获取坐标在Adress中信息
     */
    fun getAddresses(): List<Address>? {
        // Returns null when there is no fix yet or when init has not set the geocoder; otherwise
        // it asks for at most one address.
        return if (lastLocation != null) {
            geocoder?.getFromLocation(lastLocation!!.latitude, lastLocation!!.longitude, 1)
        } else {
            null
        }
    }
    /**
     * 定位监听
     */
    interface LocationChangeListener {
        fun onLocationChanged(location: Location?)
    }

    companion object {
        private var instance: LocationUtil? = null

         /**
          * Double-checked creation: the lock is taken only while no instance exists yet.
          */
         fun getInstance(): LocationUtil {
            if (instance == null) {
                synchronized(LocationUtil::class.java) {
                    if (instance == null) {
                        instance = LocationUtil()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * 监听位置
     * 需要最后释放资源
     */
    @SuppressLint("SuspiciousIndentation")
    fun addLocationListener(locationListener: LocationChangeListener) {
        locationListeners.add(locationListener)
        Log.e("LocationUtil", "addLocationListener${locationListeners.size}" )
        // Replays the cached fix so a late subscriber does not wait for the next update.
        lastLocation?.let {
            locationListener.onLocationChanged(it)
        }
    }


    /**
     * 释放内存
     */
    fun release() {
        // Updates must be removed before the manager reference is dropped, because afterwards
        // nothing can unregister this listener.
        locationManager?.removeUpdates(this)
        this.locationManager = null
        this.locationListeners.clear()
        // Clearing the singleton makes the next getInstance build a new object without
        // lastLocation, so init has to be called again.
        instance = null
    }

    /**
     * 初始化
     */
    fun init(mContext: Context): LocationUtil {
        // 已初始化则直接返回
        if (this.locationManager != null) {
            return this
        }
        // Uses the application context, so the manager and geocoder do not hold on to the
        // Activity.
        this.locationManager =
            mContext.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        this.geocoder = Geocoder(mContext.applicationContext, Locale.getDefault())
        // An Activity is required because the permission prompt in the else branch is launched
        // from it.
        if (mContext !is Activity) {
            throw RuntimeException("请使用Activity上下文初始化")
        }
        if (XXPermissions.isGranted(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            try {
                // Only enabled providers are listed; if neither the network nor the GPS provider
                // is enabled, nothing is registered and no fix arrives.
                val allProviders: List<String> = locationManager!!.getProviders(true)
                if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    //如果是网络定位
                    locationManager!!.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        3000,
                        1F,
                        this
                    )
                    // Serves any cached fix right away instead of waiting up to 3000 ms or 1 m of
                    // movement for the first update.
                    val location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (location != null) {
                        this.lastLocation = location;
                        for (locationListener in locationListeners) {
                            locationListener.onLocationChanged(location)
                        }
                    }
                    Log.e("LocationUtil", "NETWORK_PROVIDER--$location" + "size:${locationListeners.size}")
                }

                // GPS is checked after network, so when both have a cached fix the GPS one ends up
                // in lastLocation and listeners are called twice.
                if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                    //如果是GPS定位
                    locationManager!!.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        3000,
                        1F,
                        this
                    )
                    val location = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    if (location != null) {
                        this.lastLocation = location
                        for (locationListener in locationListeners) {
                            locationListener.onLocationChanged(location)
                        }
                    }
                    Log.e("LocationUtil", "GPS_PROVIDER--${location}" + "size:${locationListeners.size}")
                }
            } catch (e: SecurityException) {
                // The error is only logged; init still returns this, with none of the providers
                // after the failing call registered.
                e.printStackTrace()
            }
        } else {
            // Without permission, init returns at once; registration happens later, inside
            // havePermission, once the user grants access.
            PermissionUtils.requestPermissions(mContext, "用于定位当前位置，实现应用的基本功能。", object : PermissionUtils.PermissionListener {
                override fun havePermission() {
                    // The post comes before registration, so subscribers learn of the grant before
                    // any fix from this path.
                    EventBus.getDefault().post(EventBusBean(100010))
                    // release() may have run while the prompt was open; then nothing is registered.
                    val locationManager = locationManager ?: return
                    try {
                        // Same steps as the granted branch above, but against the captured local
                        // manager.
                        val allProviders: List<String> = locationManager.getProviders(true)
                        if (allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                            //如果是网络定位
                            locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                3000,
                                1F,
                                this@LocationUtil
                            )
                            val location =
                                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                            if (location != null) {
                                lastLocation = location
                                for (locationListener in locationListeners) {
                                    locationListener.onLocationChanged(location)
                                }
                            }
                            Log.e("LocationUtil", "NETWORK_PROVIDER--${location}" + "size:${locationListeners.size}" )
                        }

                        if (allProviders.contains(LocationManager.GPS_PROVIDER)) {
                            //如果是GPS定位
                            locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                3000,
                                1F,
                                this@LocationUtil
                            )
                            val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                            if (location != null) {
                                lastLocation = location
                                for (locationListener in locationListeners) {
                                    locationListener.onLocationChanged(location)
                                }
                            }
                            Log.e("LocationUtil", "GPS_PROVIDER--${location}" + "size:${locationListeners.size}")
                        }
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    }
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        }

        return this
    }






    override fun onLocationChanged(location: Location) {
        // lastLocation is updated before listeners are called, so a listener that reads it sees
        // the new fix.
        this.lastLocation =location
        for (locationListener in locationListeners) {
            locationListener.onLocationChanged(location)
        }
    }
}
