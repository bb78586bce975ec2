/*
 * Hosts a WebView page inflated from fragment_main, lets that page's JavaScript call native code,
 * and sends outbound links to the Play Store app, Chrome or the default browser. onCreateView sets
 * root, which every other method dereferences, and subclasses then call initWebview and use
 * WebAppInterfaceBase to load HTML or push results into the page. showInterstitialAds hides the
 * page behind the loading panel and may show an interstitial. loadAndDoIt then runs doIt and
 * reveals the page after LOADING_DELAY_IN_WEB_VIEW. The shared top-level values isResultScreen,
 * showInterstitialAd and mInterstitialAd are read and written here.
 */
package com.melronex.yeuhoabinh2.base

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.melronex.yeuhoabinh2.LOADING_DELAY_IN_WEB_VIEW
import com.melronex.yeuhoabinh2.isResultScreen
import com.melronex.yeuhoabinh2.mInterstitialAd
import com.melronex.yeuhoabinh2.showInterstitialAd
import com.yeuhoabinh.boinotruoitonghop.R
import java.net.URLEncoder

open class BaseFragment : Fragment(), IOnBackPressed {
    companion object {
        /**
         * Bundle key; onCreate copies the int stored under it into mInt.
         */
        const val ARGS_INSTANCE = "com.yeuhoabinh.boinotruoitonghop"
    }

    /**
     * Assigned only in onAttach when the host context implements FragmentNavigation; reading it
     * otherwise throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentNavigation: FragmentNavigation
    /**
     * Null until onCreateView runs; every root!! below throws if called earlier.
     */
    protected var root: View? = null
    internal var mInt: Int = 0

    /**
     * Inner, so its methods reach the fragment's root and activity; subclasses override doIt to
     * produce the page's content, and the base version only logs.
     */
    open inner class WebAppInterfaceBase : WebviewInterface {
        override fun doIt() {
            Log.d(ContentValues.TAG, "call doIt() from base fragment")
        }

        @JavascriptInterface
        fun openMolUrl(url: String) {
            openUrlInChrome(url)
        }

        /**
         * JavascriptInterface methods are invoked off the UI thread, so WebView work is posted
         * with runOnUiThread.
         */
        @JavascriptInterface
        fun reload() {
            activity!!.runOnUiThread {
                root!!.findViewById<WebView>(R.id.webView).reload()
                root!!.findViewById<WebView>(R.id.webView).scrollTo(0,0)
            }
        }

        @JavascriptInterface
        fun alert(mess: String) {
            activity!!.runOnUiThread {
                // Replaces the page's alert with a native dialog; the positive button only
                // dismisses it.
                AlertDialog.Builder(requireContext())
                        .setTitle("Thông báo")
                        .setMessage(mess)
                        .setPositiveButton(android.R.string.yes) { _, _ ->
                        }
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show()
            }
        }

        /**
         * doIt starts at once, while the reveal waits for the delay, so whatever doIt loads is
         * rendered while the WebView is still hidden.
         */
        fun loadAndDoIt() {
            // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
            // with one, such as the UI thread used by showInterstitialAds.
            Handler().postDelayed({
                val webView = root!!.findViewById<WebView>(R.id.webView)
                webView.visibility = View.VISIBLE
                val loadingPanel = root!!.findViewById<RelativeLayout>(R.id.loadingPanel)
                loadingPanel.visibility = View.INVISIBLE
            }, LOADING_DELAY_IN_WEB_VIEW)
            doIt()
        }

        protected fun sendToWebview(funName: String, res: String) {
            // Encoding keeps quotes and newlines from breaking the single-quoted JS literal:
            // "it's" becomes it%27s and the call is funName('it%27s'); the page function must
            // decode its argument.
            val encodeUrl = URLEncoder.encode(res, "UTF-8")
            // evaluateJavascript exists from KitKat (API 19); older versions run the script
            // through a javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                root!!.findViewById<WebView>(R.id.webView).evaluateJavascript("$funName('$encodeUrl');", null)
            } else {
                root!!.findViewById<WebView>(R.id.webView).loadUrl("javascript:$funName('$encodeUrl');")
            }
            isResultScreen = true
        }

        protected fun loadDataWebView(tag: String, res: String?) {
            // The base URL points at the asset folder named by tag, so relative links in res
            // resolve there. Before </body> a script is added whose reload, alert and openMolUrl
            // forward to the object named Android. Without a </body> nothing is added.
            root!!.findViewById<WebView>(R.id.webView).loadDataWithBaseURL("file:///android_asset/$tag/", res?.replace("</body>", " <script language=\"javascript\" type=\"text/javascript\">\n" +
                    "function reload() {\n" +
                    "    window.location.reload(false);\n" +
                    "    Android.reload();\n" +
                    "}\n" +
                    "function alert(mess) {\n" +
                    "    Android.alert(mess);\n" +
                    "}\n" +
                    "function openMolUrl(url) {\n" +
                    "    Android.openMolUrl(url);\n" +
                    "}\n" +
                    "</script>" +"</body>"), "text/html", "utf-8", null)
            isResultScreen = true
        }

        fun showInterstitialAds() {
            activity!!.runOnUiThread {
                val webView = root!!.findViewById<WebView>(R.id.webView)
                // The page stays hidden behind the loading panel until loadAndDoIt's delayed
                // reveal.
                webView.visibility = View.INVISIBLE
                val loadingPanel= root!!.findViewById<RelativeLayout>(R.id.loadingPanel)
                loadingPanel.visibility = View.VISIBLE

                val listener = object : InterstitialAdListener {
                    // After the user closes the ad, a new one is requested for next time; a
                    // failing reload is logged.
                    override fun onInterstitialDismissed(p0: Ad?) {
                        try {
                            mInterstitialAd.loadAd()
                        }
                        catch (ex: Exception){
                            ex.printStackTrace()
                        }
                    }

                    override fun onAdClicked(p0: Ad?) {}

                    override fun onAdLoaded(p0: Ad?) {}

                    override fun onError(p0: Ad?, p1: AdError?) {}

                    override fun onInterstitialDisplayed(p0: Ad?) {}

                    override fun onLoggingImpression(p0: Ad?) {}
                }

                // The listener is attached only through this config, which is used only by the
                // loadAd on the else path.
                val loadAdConfig = mInterstitialAd.buildLoadAdConfig().withAdListener(listener).build()
                // The ad is shown only if one is loaded, the cooldown flag is set and the
                // enable_ad resource is true.
                if (mInterstitialAd.isAdLoaded and showInterstitialAd and resources.getBoolean(R.bool.enable_ad)) {
                    mInterstitialAd.show()
                    // The shown ad reports to the listener of its last load, which may be another
                    // tab's or none, so the answer is made ready behind the ad here.
                    loadAndDoIt()
                    // Starts a 20000 ms (20 s) cooldown before another interstitial may be shown.
                    showInterstitialAd = false
                    Handler().postDelayed({
                        showInterstitialAd = true
                    }, 20000)
                } else {
                    try {
                        // With no ad to show, a new one is requested for later, and the content
                        // loads at once.
                        mInterstitialAd.loadAd(loadAdConfig)
                    }
                    catch (ex: Exception){
                        ex.printStackTrace()
                    }
                    loadAndDoIt()
                }
            }
        }
    }

    /**
     * Walks back through WebView history first; only when none remains is the result-screen flag
     * cleared and the press passed to the activity.
     */
    override fun callBackPress() {
        activity!!.runOnUiThread {
            if (root!!.findViewById<WebView>(R.id.webView).canGoBack()) {
                root!!.findViewById<WebView>(R.id.webView).goBack()
            } else {
                isResultScreen = false
                activity!!.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            mInt = args.getInt(ARGS_INSTANCE)
        }
    }

    /**
     * Needs root to be set. The client hides the WebView and shows the loading panel while each
     * page loads, and swaps them back when it finishes.
     */
    protected fun initWebview() {
        val webView = root!!.findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true//Set true to enable JavaScript
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                view.visibility = View.INVISIBLE
                val loadingPanel = root!!.findViewById<RelativeLayout>(R.id.loadingPanel)
                loadingPanel?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.visibility = View.VISIBLE
                val loadingPanel = root!!.findViewById<RelativeLayout>(R.id.loadingPanel)
                loadingPanel?.visibility = View.INVISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_main, container, false)
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    internal fun openUrlInChrome(url: String) {
        // For a Play Store link, the package name is the text after the last '=':
        // ".../details?id=com.example.app" gives "com.example.app".
        val packageName: String = if (url.contains("play.google.com") and url.contains("=")) {
            url.substring(url.lastIndexOf("=") + 1)
        } else {
            ""
        }
        // flag true means the previous attempt was skipped or failed and the next fallback should
        // run.
        var flag = false
        if (packageName.isNotEmpty()) {
            flag = try {
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName"))
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Opens the store app; if no activity handles market: URIs, the catch sets flag so
                // Chrome is tried next.
                startActivity(webIntent)
                false
            } catch (ex: android.content.ActivityNotFoundException) {
                true
            }
        } else {
            flag = true
        }
        if (flag) {
            flag = try {
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("googlechrome://navigate?url=$url"))
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(webIntent)
                false
            } catch (ex: android.content.ActivityNotFoundException) {
                // Chrome is probably not installed
                // Try with the default browser
                true
            }
            if (flag) {
                val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url))
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The final plain ACTION_VIEW attempt is not wrapped in a try, so
                // ActivityNotFoundException propagates from here.
                startActivity(webIntent)
            }
        }
        // Logged as a "share" event with the URL under link_click, after whichever open attempt
        // succeeded.
        val bundle = Bundle()
        bundle.putString("link_click", url)
        FirebaseAnalytics.getInstance(requireContext())
                .logEvent("share", bundle)
    }

    /**
     * Zero-pads single digits: "7" gives "07", "12" stays "12", and "007" parses to 7 and gives
     * "07". Non-numeric input throws NumberFormatException.
     */
    fun dayToString(dayStr: String): String {
        val day = dayStr.toInt()
        return if (day < 10) "0$day" else day.toString()
    }

    /**
     * Implemented by the host activity so a fragment can ask it to push another fragment.
     */
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
    }
}
