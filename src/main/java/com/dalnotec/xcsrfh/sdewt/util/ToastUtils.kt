/*
 * Shows a short toast with the given text, using the context from App.getContext().
 */
package com.dalnotec.xcsrfh.sdewt.util

import android.widget.Toast
import com.dalnotec.xcsrfh.sdewt.App

object ToastUtils {

    @JvmStatic
    fun showToast(msg: CharSequence) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
