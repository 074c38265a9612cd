// Stand-in for the 7moor SDK's FileUtils, written for this project.
package com.m7.imkfsdk.utils

import java.io.File

object FileUtils {
    @JvmStatic
    fun isExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}
