package com.melronex.yeuhoabinh2

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import com.yeuhoabinh.boinotruoitonghop.R
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.net.URLDecoder
import java.time.Duration

/**
 * Every WebView in these tests gets the recording shadow, which page() relies on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTestBase.ScriptRecordingWebView::class])
abstract class AppTestBase {
    /** Keeps every script the app runs in a page, where Robolectric keeps only the last. */
    @Implements(WebView::class)
    class ScriptRecordingWebView : ShadowWebView() {
        val scripts = mutableListOf<String>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts.add(script)
            // super keeps Robolectric's own record of the last script.
            super.evaluateJavascript(script, callback)
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    // The app's process-wide flags outlive an activity, as they would a test.
    @Before
    fun resetAppState() {
        // Defaults: interstitial may show, not on a result screen, no banner loaded yet.
        showInterstitialAd = true
        isResultScreen = false
        isLoadedBanner = false
    }

    /**
     * Advances the main looper's fake clock; work due later stays queued.
     */
    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun webView(main: MainActivity): WebView = main.findViewById(R.id.webView)

    fun page(main: MainActivity): ScriptRecordingWebView = Shadow.extract(webView(main))

    /** What the app sent to the page, decoded as the page decodes it. */
    fun scripts(main: MainActivity) = page(main).scripts.map { URLDecoder.decode(it, "UTF-8") }

    fun select(main: MainActivity, itemId: Int) {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(itemId))
        idle()
    }

    /** Calls the page's "Android" object the way the WebView does, by reflection. */
    fun call(main: MainActivity, method: String, vararg args: Any) {
        val android = page(main).getJavascriptInterface("Android")
        // The first method of that name is taken, whatever its parameters, so args must fit it.
        android.javaClass.methods.first { it.name == method }.invoke(android, *args)
        idle()
    }

    fun nextIntent(): Intent = shadowOf(app).nextStartedActivity

    /** A device without Chrome, whose only browser opens url. */
    fun onlyBrowserFor(url: String) {
        // Unresolved intents now throw, so the Chrome intent fails and only the plain url opens.
        shadowOf(app).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
    }
}
