/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from page-load
 * progress. The init block sets up the bar first. It then turns on JavaScript and installs a plain
 * WebViewClient and a WebChromeClient, whose onProgressChanged callback fills the bar and hides
 * it. WebView is an AbsoluteLayout, so the bar is placed by x/y layout params in content
 * coordinates. For that reason onScrollChanged moves those params to each new scroll offset.
 */
package com.dalnotec.xcsrfh.sdewt.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * WebView with a thin progress bar along its top edge, hidden once a page has loaded.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        // ProgressBar sets the clip level to progress * 10000 / max, and a START-gravity
        // horizontal ClipDrawable shows that share of its width from the left. At progress 40 of
        // 100 the level is 4000, so the left 40% is filled with the single colour.
        progressBar.progressDrawable = ClipDrawable(ColorDrawable(Color.parseColor("#B03A2E")), Gravity.START, ClipDrawable.HORIZONTAL)
        progressBar.max = 100
        // The height is 3 dp turned into pixels and truncated, so xhdpi (density 2.0) gives 6 px.
        // The x and y of 0, 0 put the bar at the content origin before any scroll.
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt(), 0, 0))
        settings.javaScriptEnabled = true
        // With a WebViewClient set, links that are tapped load inside this view.
        webViewClient = WebViewClient()
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides only at 100, and any later value below 100 shows it again, so the
                // next navigation brings the bar back.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Keeps the bar pinned to the visible top edge.
        val lp = progressBar.layoutParams as LayoutParams
        // l and t are the new scroll offsets, which are in the same content coordinates as the
        // bar's position. Copying them makes the bar's top-left corner match the visible top-left
        // corner.
        lp.x = l
        lp.y = t
        // Assigning the params again requests a layout, and only then does the moved position take
        // effect.
        progressBar.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }
}
