// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it
// serves no ads. A load reports onAdLoaded on the main thread (a blank banner), and show() reports
// displayed, then dismissed, to the listener of the last load, as if the ad were closed.
package com.facebook.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View

private val mainHandler = Handler(Looper.getMainLooper())

interface Ad

class AdError

interface AdListener {
    fun onError(ad: Ad?, error: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

object AudienceNetworkAds {
    private var initialized = false

    class InitResult(val message: String)

    interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitSettingsBuilder internal constructor(private val context: Context) {
        private var listener: InitListener? = null
        fun withInitListener(listener: InitListener) = apply { this.listener = listener }
        fun initialize() {
            initialize(context)
            listener?.onInitialized(InitResult("Audience Network stand-in initialized"))
        }
    }

    fun initialize(context: Context) {
        initialized = true
    }

    fun isInitialized(context: Context) = initialized

    fun buildInitSettings(context: Context) = InitSettingsBuilder(context)
}

object AdSettings {
    private val testDevices = mutableSetOf<String>()
    private var testMode = false

    fun addTestDevice(deviceHash: String) {
        testDevices.add(deviceHash)
    }

    fun setTestMode(testMode: Boolean) {
        this.testMode = testMode
    }

    /**
     * Does nothing in this stub, while the real SDK turns on its debugging tools.
     */
    fun turnOnSDKDebugger(context: Context) {}
}

enum class AdSize(val height: Int) { BANNER_HEIGHT_50(50) }

/**
 * placementId is ignored here, so every view loads the same blank banner, whereas the real SDK
 * requests the ad for that placement.
 */
class AdView(context: Context, placementId: String, adSize: AdSize) : View(context), Ad {
    inner class AdViewLoadConfigBuilder {
        private var listener: AdListener? = null
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdViewLoadConfig(listener)
    }

    class AdViewLoadConfig(val listener: AdListener?)

    init {
        minimumHeight = (adSize.height * context.resources.displayMetrics.density).toInt()
        setBackgroundColor(Color.LTGRAY)
    }

    fun buildLoadAdConfig() = AdViewLoadConfigBuilder()

    fun loadAd(config: AdViewLoadConfig) {
        mainHandler.post { config.listener?.onAdLoaded(this) }
    }
}

/**
 * placementId is ignored here too, whereas the real SDK uses it to choose which interstitial to
 * load.
 */
class InterstitialAd(context: Context, placementId: String) : Ad {
    inner class InterstitialAdLoadConfigBuilder {
        private var listener: InterstitialAdListener? = null
        fun withAdListener(listener: InterstitialAdListener) = apply { this.listener = listener }
        fun build() = InterstitialLoadAdConfig(listener)
    }

    class InterstitialLoadAdConfig(val listener: InterstitialAdListener?)

    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun buildLoadAdConfig() = InterstitialAdLoadConfigBuilder()

    fun loadAd() {
        mainHandler.post {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    fun loadAd(config: InterstitialLoadAdConfig) {
        listener = config.listener
        loadAd()
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        val shownTo = listener
        mainHandler.post {
            shownTo?.onInterstitialDisplayed(this)
            shownTo?.onInterstitialDismissed(this)
        }
        return true
    }
}
