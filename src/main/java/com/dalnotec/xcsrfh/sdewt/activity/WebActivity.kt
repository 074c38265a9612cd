/*
 * Opens a server page in a WebView by POSTing its name to api/web/page under base_url, and titles
 * the screen from the same table entry. Subclasses override page() to supply other pages, and init
 * calls it once.
 */
package com.dalnotec.xcsrfh.sdewt.activity

import android.content.Context
import com.dalnotec.xcsrfh.sdewt.base.BaseActivity
import com.loepalzo.dieji.R
import kotlinx.android.synthetic.main.activity_web.*
import org.jetbrains.anko.startActivity

/** A page served by the server: type 0 二十八星宿, 1 六十四卦. */
open class WebActivity : BaseActivity() {

    companion object {
        private val PAGES = arrayOf("二十八星宿" to "star28", "六十四卦" to "trigram64")

        fun start(context: Context, type: Int) = context.startActivity<WebActivity>("type" to type)
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    /** The page's title and its name on the server. */
    open fun page(): Pair<String, String> = PAGES.getOrElse(intent.getIntExtra("type", 0)) { PAGES[0] }

    override fun init() {
        initStatusBar()
        // The page is chosen once, on open; a later change of the intent is not read again.
        val (title, name) = page()
        topBar.setTitle(title)
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.qmui_topbar_item_left_back).setOnClickListener { finish() }
        // The body is form text of the shape name=<name>, e.g. name=star28 for type 0.
        webView.postUrl(getString(R.string.base_url) + "api/web/page", "name=$name".toByteArray())
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first; only at its first page does the screen
        // close.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
