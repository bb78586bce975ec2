/*
 * Shows the tab8 asset page in a WebView and bridges its form back to native code. JavaScript
 * calls Android.submitForm with a query string, which is kept in data before showInterstitialAds
 * runs. doIt reads that string, passes the six parsed fields to NhipSinhHocUtils, and pushes the
 * result to the page under rspData and then an insertAds payload.
 */
package com.melronex.yeuhoabinh2.fragments

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.melronex.yeuhoabinh2.urlCurrent
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.util.NhipSinhHocUtils
import com.yeuhoabinh.boinotruoitonghop.R

class Tab8Fragment : BaseFragment() {
    val TAG = "tab8"

    val pre = "$TAG/mol/"
    companion object {
        /**
         * This follows the usual fragment factory pattern: the instance is kept in the arguments
         * under ARGS_INSTANCE, not in a constructor parameter.
         */
        fun newInstance(instance: Int): Tab8Fragment {
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            val fragment = Tab8Fragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        root!!.findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        root!!.findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(), "Android")
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        var data = ""
        /**
         * Only this annotated method is reachable from page script, and it runs on the WebView's
         * bridge thread rather than the UI thread.
         */
        @JavascriptInterface
        fun submitForm(data :String) {
            this.data = data
            showInterstitialAds()
        }

        override fun doIt() {
            // The form data is a query string; a host prefix lets Uri parse it
            val uri = Uri.parse("site.example?"+data.trim())
            // A field missing from the submitted string comes back as null and is passed on
            // unchanged.
            val da= uri.getQueryParameter("ngay")
            val th= uri.getQueryParameter("thang")
            val na= uri.getQueryParameter("nam")
            val db= uri.getQueryParameter("ngayb")
            val tb= uri.getQueryParameter("thangb")
            val nb= uri.getQueryParameter("namb")

            // Both groups are handed over as nam, thang, ngay, reordered from how they were read.
            sendToWebview("rspData", NhipSinhHocUtils().getFullResultNsh(na, th, da, nb, tb, db))
            sendToWebview("insertAds", Config().insertAds("",context))
        }
    }

}
