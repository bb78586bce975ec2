/*
 * Sets up process-wide state when the app starts. It publishes the application context for other
 * classes and starts the Audience Network SDK. It also registers test device IDs, and when the
 * debug_fan resource flag is true it switches ads to test mode and turns on StrictMode checks.
 */
package com.melronex.yeuhoabinh2

import android.app.Application
import android.content.Context
import android.os.StrictMode
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.yeuhoabinh.boinotruoitonghop.R

/**
 * Holds the application context, which is assigned in App.onCreate, so reading it before then
 * throws UninitializedPropertyAccessException.
 */
lateinit var mContext: Context
class App : Application(){
    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        AudienceNetworkAds.initialize(this)
        // The helper first checks isInitialized and skips its own setup when the SDK already
        // reports itself initialized.
        AudienceNetworkInitializeHelper.initialize(this)
        AdSettings.addTestDevice("B0D4BFEF5935D3BD476678CE0FEA5D9A")
        AdSettings.addTestDevice("9D54B19BA0C88F44D242D94958E3C0A6")
        AdSettings.addTestDevice("AEC08EFC326E842434625A21AA51CE50")
        AdSettings.addTestDevice("F0ABFE87D72E5CD3A323BE2215B06B42")
        AdSettings.addTestDevice("7A6894D0E815BFCE62A6CDBE5661EC3B")
        AdSettings.addTestDevice("bc179105-acb5-406b-bd96-9dbf0253b626")
        AdSettings.addTestDevice("511ef7dd-2ba8-41eb-8583-2f357a3b2cfb")
        AdSettings.addTestDevice("683c01c2-2067-414e-a577-450dfae53bea")
        AdSettings.addTestDevice("d0b7e63c-b2dc-4a25-97e9-af39bcb38132")
        if (resources.getBoolean(R.bool.debug_fan)) {
            AdSettings.setTestMode(true)

            // penaltyLog only writes violations to the log, so these checks report problems
            // without stopping the app.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build()
            )

        }

    }
}
