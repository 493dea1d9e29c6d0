/*
 * Builds a WebView as the whole screen and loads the address passed in the intent; a plain
 * WebViewClient keeps followed links inside this view instead of handing them to another app.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Shows the page of extra "url" inside the app, titled with extra "title". */
class WebViewHelperActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
