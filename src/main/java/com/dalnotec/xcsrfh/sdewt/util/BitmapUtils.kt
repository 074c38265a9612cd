package com.dalnotec.xcsrfh.sdewt.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.util.Base64
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {

    /** Decodes Base64 image data; null when it is not valid Base64 or not an image. */
    @JvmStatic
    fun base64ToBitmap(base64: String): Bitmap? = try {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Writes the bitmap as a PNG into [dirPath] and has the media scanner pick it up for the
     * gallery. Returns the file's path, or "" when nothing was written.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?, dirPath: String): String {
        if (bitmap == null) return ""
        val dir = File(dirPath)
        if (!dir.exists() && !dir.mkdirs()) return ""
        val file = File(dir, "IMG_${System.currentTimeMillis()}.png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
            file.absolutePath
        } catch (e: Exception) {
            file.delete()
            ""
        }
    }
}
