package com.dalnotec.xcsrfh.sdewt.util

import com.dalnotec.xcsrfh.sdewt.App
import java.io.IOException

object AssetUtils {

    /** The whole UTF-8 text of an asset, or "" when it is missing or unreadable. */
    @JvmStatic
    fun readAssetText(path: String): String = try {
        App.getContext().assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        ""
    }

    @JvmStatic
    fun readAsset(path: String): String = readAssetText(path)

    @JvmStatic
    fun readAssetString(path: String): String = readAssetText(path)
}
