/*
 * Loads the tab1 asset page into a WebView and registers a bridge object named Android for it.
 * submitForm records an integer sent by the page and calls showInterstitialAds. doIt then builds
 * an asset path from that integer, loads it through Config.loadBodyHtml, and returns the body to
 * the page as rspData.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.urlCurrent
import com.yeuhoabinh.boinotruoitonghop.R

import java.util.HashMap

class Tab1Fragment : BaseFragment() {
    val TAG = "tab1"
    val pre = "$TAG/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        root!!.findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        root!!.findViewById<WebView>(R.id.webView)
            .addJavascriptInterface(WebAppInterface(), "Android")
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        /**
         * Stays -1 until submitForm runs, so a doIt before that would request the path
         * tab1/mol/mol-1.
         */
        var r: Int = -1

        @JavascriptInterface
        fun submitForm(r: Int) {
            this.r = r
            showInterstitialAds()
        }

        override fun doIt() {
            // With pre "tab1/mol/" and r = 3 the requested path is tab1/mol/mol3; the empty
            // HashMap and null are passed on as they are.
            sendToWebview(
                "rspData",
                Config().loadBodyHtml(
                    this@Tab1Fragment.context,
                    pre + "mol" + r,
                    true,
                    HashMap(),
                    null
                )
            )
        }
    }

    companion object {
        fun newInstance(instance: Int): Tab1Fragment {
            val fragmentFirst = Tab1Fragment()
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
