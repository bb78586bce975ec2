package com.melronex.yeuhoabinh2

import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd

const val LOADING_DELAY_IN_WEB_VIEW = 100L
const val LOADING_DELAY_SPLASH = 2000L
const val SPF_MOL_AD_CONTENT = "mol-ads-content"
const val SPF_MOL_AD_CONTENT_LENGTH = "mol-ads-content-length"
const val SPF_MOL_AD_REGEX = "mol-ads-regex"
const val SPF_MY_FIRST_TIME = "my_first_time"
const val SPF_MY_PREFS_FILE = "MyPrefsFile"

val TIME_TURN_OFF_FIREBASE = "time_turn_off_firebase"

lateinit var adView: AdView

/**
 * Reading adView before assignment throws UninitializedPropertyAccessException, so check this
 * first whenever the banner may not have been created yet.
 */
fun isAdViewInitialized() = ::adView.isInitialized

lateinit var mInterstitialAd: InterstitialAd

var isLoadedBanner = false

var isShowInterstitialAd = true

var isResultScreen = false

/**
 * Stays unset until assigned, and any read before then throws.
 */
lateinit var urlCurrent: String
