/*
 * Starts the Audience Network SDK only when it does not already report itself initialized, and
 * logs the outcome. initialize builds init settings with a new instance of this class as the
 * listener. The SDK later calls onInitialized, which logs the result message under the
 * FBAudienceNetwork tag.
 */
package com.melronex.yeuhoabinh2

import android.content.Context
import android.util.Log
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.yeuhoabinh.boinotruoitonghop.R

class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {
    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.d("FBAudienceNetwork", result.message)
    }

    companion object {
        /**
         * Initializes the Audience Network SDK once, turning on the SDK debugger when debug_fan is set.
         */
        internal fun initialize(context: Context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                if (context.resources.getBoolean(R.bool.debug_fan)) {
                    AdSettings.turnOnSDKDebugger(context)
                }
                AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(AudienceNetworkInitializeHelper())
                    .initialize()
            }
        }
    }
}
