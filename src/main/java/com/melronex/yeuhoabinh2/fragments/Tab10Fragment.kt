/*
 * Shows the tab10 asset page in a WebView and exchanges data with it through a JavaScript bridge
 * registered as Android. When submitForm is called through it, the bridge stores a query-style
 * string and then calls showInterstitialAds. doIt reads that string, hands both ngay/thang/nam
 * triples to NhipSinhHocUtils, and sends the computed text back under rspData, then the insertAds
 * result under insertAds.
 */
package com.melronex.yeuhoabinh2.fragments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.util.NhipSinhHocUtils
import com.melronex.yeuhoabinh2.urlCurrent
import com.yeuhoabinh.boinotruoitonghop.R

class Tab10Fragment : BaseFragment() {
    val TAG = "tab10"
    val pre = "$TAG/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        // urlCurrent is package-level state, so it holds the page of whichever tab most recently
        // created its view.
        urlCurrent = "file:///android_asset/$TAG/index.html"
        root!!.findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        root!!.findViewById<WebView>(R.id.webView)
            .addJavascriptInterface(WebAppInterface(), "Android")
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        /**
         * Empty until submitForm runs; a doIt before that parses an empty query, and every
         * getQueryParameter returns null.
         */
        var data: String = ""

        @JavascriptInterface
        fun submitForm(data: String) {
            this.data = data
            showInterstitialAds()
        }

        override fun doIt() {
            // Prefix turns the raw form data into a parsable query string
            val uri = Uri.parse("app.example?" + data.trim())
            // The trim keeps whitespace off the first key: data " ngay=5&thang=3" without it would
            // yield key " ngay", and ngay would come back null.
            val d = uri.getQueryParameter("ngay")
            val m = uri.getQueryParameter("thang")
            val y = uri.getQueryParameter("nam")

            val d1 = uri.getQueryParameter("ngayb")
            val m1 = uri.getQueryParameter("thangb")
            val y1 = uri.getQueryParameter("namb")
            // Both triples go in nam, thang, ngay order, and any key absent from data arrives as
            // null.
            val rsp = NhipSinhHocUtils().getFullResultNsh(y,m,d,y1,m1,d1)
            sendToWebview(
                "rspData",
                rsp
            )
            sendToWebview(
                "insertAds",
                Config().insertAds("", this@Tab10Fragment.context)
            )
        }
    }

    companion object {
        fun newInstance(instance: Int): Tab10Fragment {
            val fragmentFirst = Tab10Fragment()
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
