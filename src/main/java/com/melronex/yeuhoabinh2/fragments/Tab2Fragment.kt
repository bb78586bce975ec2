/*
 * Shows the tab2 asset page in a WebView and connects it to a bridge object named Android.
 * submitForm keeps the string it receives and calls showInterstitialAds. doIt returns that same
 * string to the page as rspData, joined with the insertAds result.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.urlCurrent
import com.yeuhoabinh.boinotruoitonghop.R

class Tab2Fragment : BaseFragment() {
    val TAG = "tab2"
    val pre = "$TAG/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        root!!.findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        root!!.findViewById<WebView>(R.id.webView)
            .addJavascriptInterface(WebAppInterface(), "Android")
    }

    inner class WebAppInterface : WebAppInterfaceBase() {
        /**
         * Stays empty until submitForm runs, so an earlier doIt sends only the "|" separator and
         * the insertAds result.
         */
        var data: String = ""

        @JavascriptInterface
        fun submitForm(data: String) {
            this.data = data
            showInterstitialAds()
        }

        override fun doIt() {
            // For data "abc" the message is "abc|" followed by the insertAds output; nothing in
            // data is parsed or changed on the way back.
            sendToWebview(
                "rspData",
                "$data|" + Config().insertAds("", this@Tab2Fragment.context)
            )
        }
    }

    companion object {
        fun newInstance(instance: Int): Tab2Fragment {
            val fragmentFirst = Tab2Fragment()
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
