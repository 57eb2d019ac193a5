package com.zalrotra.ads

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps links inside the page's web view, and hides the screen's progress bar once a page has loaded. */
class ActivityWebViewClient : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        view.rootView.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
    }
}
