// Stand-in for the media picker's PermissionUtils, written for this project: explains, asks Android for the permissions, calls back.
package com.doris.media.picker.utils.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object PermissionUtils {
    interface PermissionListener {
        fun havePermission()
        fun noPermission() {}
    }

    /** Calls back at once when all are granted; otherwise shows [reason] and then asks for them. */
    @JvmStatic
    fun requestPermissions(activity: Activity, reason: String, listener: PermissionListener, vararg permissions: String) {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            listener.havePermission()
            return
        }
        if (activity !is FragmentActivity) {
            listener.noPermission()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(reason)
            .setPositiveButton("确定") { _, _ ->
                val fragment = RequestFragment()
                fragment.permissions = arrayOf(*permissions)
                fragment.listener = listener
                activity.supportFragmentManager.beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss()
            }
            .setNegativeButton("取消") { _, _ -> listener.noPermission() }
            .setCancelable(false)
            .show()
    }

    /** Headless fragment that receives the permission result. */
    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var listener: PermissionListener? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (listener == null) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            else @Suppress("DEPRECATION") requestPermissions(permissions, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            listener?.let { if (granted) it.havePermission() else it.noPermission() }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
