package com.dalnotec.xcsrfh.sdewt

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalnotec.xcsrfh.sdewt.activity.MainActivity
import com.loepalzo.dieji.R
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of the start command (README): launches MainActivity against the stand-in server,
 * prints the texts on the screen and saves a PNG of the window. Not a test; run with -Dtest=AppLauncher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppLauncher : AppTestBase() {

    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        waitFor { activity.findViewById<QMUITabSegment>(R.id.tabs).tabCount == 3 }
        val root = activity.window.decorView
        println("== screen texts ==")
        texts(root).filter { it.isNotBlank() }.forEach { println(it) }
        val png = File(System.getProperty("launcher.png", "target/app-window.png"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window saved to ${png.absolutePath} ==")
    }
}
