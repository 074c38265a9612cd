/*
 * Formats coordinates as hemisphere-labelled Chinese text with two decimals, and geocodes a place
 * name to a LatLng with the platform Geocoder; getInstance hands out one shared instance.
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import com.dalnotec.xcsrfh.sdewt.App
import java.io.IOException
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

class GeoHelper {
    init {
        App.getContext().getSystemService(
            Context.LOCATION_SERVICE
        ) as LocationManager
    }

    /**
     * 经度
     */
    fun formatLongitude(longitude: Double): String {
        val numberFormat = NumberFormat.getInstance()
        numberFormat.minimumFractionDigits = 2
        numberFormat.maximumFractionDigits = 2
        // For example, -116.4 gives 西经116.40 in a locale that uses a dot as the decimal separator,
        // because NumberFormat follows the default locale.
        return StringBuilder().run {
            append(if (longitude >= 0) "东经" else "西经")
            append(numberFormat.format(abs(longitude)))
            toString()
        }
    }

    /**
     * 获取东西经，北南纬
     */
    fun formatCoordinates(
        latitude: Double,
        longitude: Double
    ): String {
        val numberFormat = NumberFormat.getInstance()
        numberFormat.minimumFractionDigits = 2
        numberFormat.maximumFractionDigits = 2

        val x = (if (longitude >= 0) "东经" else "西经") + numberFormat.format(abs(longitude))
        val y = (if (latitude >= 0) "北纬" else "南纬") + numberFormat.format(abs(latitude))
        // Latitude comes first: (39.9, 116.4) gives 北纬39.90, 东经116.40.
        return "$y, $x"
    }

    // 根据地理名称，获取对应经度纬度
    fun geocode(address: String): LatLng? {
        // Returns null when no geocoding backend is present, when the lookup finds nothing or when
        // it throws IOException; only the first match is used.
        if (Geocoder.isPresent()) {
            val geocoder =
                Geocoder(App.getContext(), Locale.getDefault())
            try {
                val addresses: List<Address>? = geocoder.getFromLocationName(address, 1)
                if (addresses != null && addresses.isNotEmpty()) {
                    val location = addresses[0]
                    return LatLng(location.latitude, location.longitude)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    data class LatLng(val latitude: Double, val longitude: Double)

    companion object {

        @Volatile
        private var instance: GeoHelper? = null

        fun getInstance(): GeoHelper {
            // Double-checked locking: the volatile field is read without the lock, and the lock is
            // taken only to create the single instance.
            return instance ?: synchronized(this) {
                instance ?: GeoHelper().also { instance = it }
            }
        }
    }
}
