/*
 * Exercises form handling through the "Android" object each tab's WebView exposes, reading answers
 * from the scripts recorded by AppTestBase's shadow. Tab 1 answers by item number, and tabs 2 to 5
 * echo the text with ad markup. Tabs 6 to 10 send a biorhythm from NhipSinhHocUtils, then ads in a
 * second script. Also covers the interstitial's 20-second rule and the reload, alert and
 * openMolUrl helpers.
 */
package com.melronex.yeuhoabinh2

import android.content.Context
import android.view.View
import com.melronex.yeuhoabinh2.AppLauncher.Companion.startApp
import com.melronex.yeuhoabinh2.fragments.Tab1Fragment
import com.melronex.yeuhoabinh2.util.NhipSinhHocUtils
import com.yeuhoabinh.boinotruoitonghop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

class TabsTest : AppTestBase() {
    /**
     * Same text NhipSinhHocUtils returns for unusable dates; the tab sends it back inside rspData.
     */
    private val message = "Vui lòng nhập đầy đủ và đúng ngày sinh và ngày xem (ngày, tháng, năm bằng số)."

    @Test
    fun tab1ShowsTheChosenBodyWithAdsOrPageNotFound() {
        val main = startApp()
        call(main, "submitForm", 1)
        val answer = scripts(main).last()
        assertTrue(answer, answer.startsWith("rspData('") && answer.contains("<p>Nốt ruồi ở giữa trán"))
        assertTrue(answer, answer.contains("class=\"mol-ad\""))
        // An item number with no content gets a fixed not-found reply.
        call(main, "submitForm", 99)
        assertEquals("rspData('Không tìm thấy nội dung');", scripts(main).last())
    }

    @Test
    fun tabs2To5EchoTheFormWithAdMarkup() {
        val main = startApp()
        for (tab in listOf(R.id.nav_tab2, R.id.nav_tab3, R.id.nav_tab4, R.id.nav_tab5)) {
            select(main, tab)
            call(main, "submitForm", "Nốt ruồi ở tai: người hiếu thảo, sống thọ.")
            // single() expects each newly selected tab's WebView to have recorded exactly one
            // script.
            val answer = scripts(main).single()
            assertTrue(answer, answer.startsWith("rspData('Nốt ruồi ở tai: người hiếu thảo, sống thọ.|<div class=\"mol-ad\">"))
        }
    }

    @Test
    fun tabs6To10GiveTheBiorhythmThenTheAds() {
        val main = startApp()
        for (tab in listOf(R.id.nav_tab6, R.id.nav_tab7, R.id.nav_tab8, R.id.nav_tab9, R.id.nav_tab10)) {
            select(main, tab)
            // The birth date is in ngay/thang/nam and the day looked at is in ngayb/thangb/namb.
            // From 1 to 24 January 2000 is 23 days, so sin(2π·23/23) = 0 gives 0%, sin(2π·23/28) ≈
            // -0.90 gives -90%, and sin(2π·23/33) ≈ -0.95 gives -95%.
            call(main, "submitForm", "ngay=1&thang=1&nam=2000&ngayb=24&thangb=1&namb=2000")
            val (result, ads) = scripts(main)
            assertEquals("rspData('Ngày sinh: 01/01/2000<br/>Ngày xem: 24/01/2000<br/>Số ngày: 23" +
                "<br/>Sức khỏe (23 ngày): 0%<br/>Tình cảm (28 ngày): -90%<br/>Trí tuệ (33 ngày): -95%');", result)
            assertTrue(ads, ads.startsWith("insertAds('<div class=\"mol-ad\">"))
        }
    }

    @Test
    fun biorhythmAsksAgainForMissingOrWrongDates() {
        val main = startApp()
        select(main, R.id.nav_tab6)
        // The year of the day looked at is missing, so the first script carries the message.
        call(main, "submitForm", "ngay=1&thang=1&nam=2000&ngayb=24&thangb=1")
        assertEquals("rspData('$message');", scripts(main)[0])
        val nsh = NhipSinhHocUtils()
        assertEquals(message, nsh.getFullResultNsh("2000", "1", "x", "2000", "1", "24"))
        // 30 February fails the strict calendar, while a day looked at before the birth date is
        // accepted and gives a negative count.
        assertEquals(message, nsh.getFullResultNsh("2000", "2", "30", "2000", "3", "1"))
        assertTrue(nsh.getFullResultNsh("1960", "12", "31", "1960", "12", "30").contains("Số ngày: -1<br/>"))
    }

    @Test
    fun interstitialIsShownOnceIn20SecondsThenThePageIsRevealed() {
        // With the first-run flag cleared, the app starts with the interstitial already loaded.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("my_first_time", false).apply()
        val main = startApp()
        assertTrue(mInterstitialAd.isAdLoaded)

        val android = page(main).getJavascriptInterface("Android") as Tab1Fragment.WebAppInterface
        val page = webView(main)
        // Called directly, without idle, to see the state while the ad is up: page hidden, ad
        // used, flag down. The stub's dismissal runs on idle and reveals the page with the answer.
        android.submitForm(2)
        assertFalse(showInterstitialAd)
        assertEquals(View.INVISIBLE, page.visibility)
        assertFalse(mInterstitialAd.isAdLoaded)
        idle()
        assertEquals(View.VISIBLE, page.visibility)
        assertTrue(scripts(main).last().contains("lông mày"))

        // A second submit within 20 seconds answers at once, with no ad.
        android.submitForm(3)
        assertTrue(scripts(main).last().contains("đuôi mắt"))
        assertFalse(showInterstitialAd)
        idle(20)
        assertTrue(showInterstitialAd)
    }

    @Test
    fun pageHelpersReloadAlertAndOpenLinks() {
        val main = startApp()
        call(main, "reload")
        assertEquals(1, page(main).reloadInvocations)
        call(main, "alert", "Xin chào")
        assertEquals("Xin chào", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        call(main, "openMolUrl", "https://play.google.com/store/apps/details?id=com.publisher.example.lich")
        assertEquals("market://details?id=com.publisher.example.lich", nextIntent().dataString)
        call(main, "openMolUrl", "https://publisher.example/")
        assertEquals("googlechrome://navigate?url=https://publisher.example/", nextIntent().dataString)
        onlyBrowserFor("https://publisher.example/")
        call(main, "openMolUrl", "https://publisher.example/")
        assertEquals("https://publisher.example/", nextIntent().dataString)
        // The analytics stub logs each event under this tag; three are expected in all, as many as
        // the openMolUrl calls.
        assertEquals(3, ShadowLog.getLogsForTag("FirebaseAnalytics").size)
    }
}
