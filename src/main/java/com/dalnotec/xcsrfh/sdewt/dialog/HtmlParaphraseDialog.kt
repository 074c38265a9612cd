package com.dalnotec.xcsrfh.sdewt.dialog

import android.content.Context
import android.text.Html

/**
 * 名词释义 whose explanation is HTML.
 */
class HtmlParaphraseDialog(context: Context, title: String?, html: String?) :
    NounParaphraseDialog(context, title, Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_COMPACT).trim())
