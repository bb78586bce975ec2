/*
 * Drives MainActivity as a user would, mostly after starting the app through the splash with
 * startApp. It covers drawer navigation to each tab, the contact, share, rate and policy items,
 * the order of the back button's effects, banner placement on launch and the rating prompt.
 * Started intents are read back from the Robolectric application, and dialogs and toasts from
 * their shadows.
 */
package com.melronex.yeuhoabinh2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.LinearLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.melronex.yeuhoabinh2.AppLauncher.Companion.startApp
import com.melronex.yeuhoabinh2.fragments.Tab1Fragment
import com.melronex.yeuhoabinh2.fragments.Tab2Fragment
import com.yeuhoabinh.boinotruoitonghop.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTestBase() {
    private fun shownFragment(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Builds MainActivity without the splash, so it sees whatever banner and ad globals earlier
     * launches in the same test left behind.
     */
    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launcherReachesMainActivityOnTab1() {
        val main = startApp()
        assertEquals(app.getString(R.string.tab1), main.supportActionBar!!.title)
        assertTrue(shownFragment(main) is Tab1Fragment)
        assertEquals("file:///android_asset/tab1/index.html", page(main).lastLoadedUrl)
    }

    @Test
    fun leavingTheSplashScreenBeforeItsDelayEndsOpensNoMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        // Back is pressed and the splash destroyed one second in. Idling ten more seconds then
        // lets any pending delayed start run, and none may reach the application.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        idle(10)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun drawerTabsShowTheirPageAndTitleAndCloseTheDrawer() {
        val main = startApp()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // (2..10) + 1 visits tabs 2 to 10 and then tab 1, so tab 1 is also checked after switching
        // away from it, not only as the start screen.
        for (tab in (2..10) + 1) {
            drawer.openDrawer(GravityCompat.START)
            idle()
            // Ids and strings are looked up by name (nav_tabN and tabN), so each tab needs both
            // resources.
            select(main, app.resources.getIdentifier("nav_tab$tab", "id", app.packageName))
            assertEquals(app.getString(app.resources.getIdentifier("tab$tab", "string", app.packageName)), main.supportActionBar!!.title)
            assertEquals("Tab${tab}Fragment", shownFragment(main)!!.javaClass.simpleName)
            assertEquals("file:///android_asset/tab$tab/index.html", page(main).lastLoadedUrl)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
    }

    @Test
    fun contactMailsTheAddressWithSubjectAndText() {
        select(startApp(), R.id.nav_contact)
        val mail = nextIntent()
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("lienhe@publisher.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Góp ý cho ứng dụng Bói nốt ruồi tổng hợp phiên bản 2.1", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Nội dung góp ý cho ứng dụng Bói nốt ruồi tổng hợp(com.yeuhoabinh.boinotruoitonghop):\n",
            mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun shareSendsThePlayLink() {
        select(startApp(), R.id.nav_share)
        val share = nextIntent()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Tải ngay ứng dụng Bói nốt ruồi tổng hợp tại: https://play.google.com/store/apps/details?id=com.yeuhoabinh.boinotruoitonghop",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateShowsTheRatingDialogThatOpensTheMarket() {
        select(startApp(), R.id.nav_rate)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.yeuhoabinh.boinotruoitonghop", nextIntent().dataString)
    }

    @Test
    fun policyOpensInChromeOrElseTheBrowser() {
        val main = startApp()
        val policy = "https://publisher.example/chinh-sach-bao-mat.html"
        select(main, R.id.nav_policy)
        assertEquals("googlechrome://navigate?url=$policy", nextIntent().dataString)
        // Once activities are checked, the Chrome intent resolves to nothing, and the second press
        // must fall back to the plain URL in the only browser.
        onlyBrowserFor(policy)
        select(main, R.id.nav_policy)
        assertEquals(policy, nextIntent().dataString)
    }

    @Test
    fun backClosesDrawerPopsFragmentLeavesResultThenExitsOnSecondPress() {
        val main = startApp()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        idle()
        main.onBackPressed()
        idle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // A pushed fragment is popped by back before the page history is considered.
        main.pushFragment(Tab2Fragment.newInstance(0))
        assertTrue(shownFragment(main) is Tab2Fragment)
        main.onBackPressed()
        assertTrue(shownFragment(main) is Tab1Fragment)

        call(main, "submitForm", 1)
        // With page history, back goes back in the WebView and stays on the result screen. Without
        // it, back leaves the result screen and shows the exit hint.
        page(main).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, page(main).goBackInvocations)
        assertTrue(isResultScreen)
        page(main).setCanGoBack(false)
        main.onBackPressed()
        assertFalse(isResultScreen)
        assertEquals(app.getString(R.string.double_click_to_exit_multi_language), ShadowToast.getTextOfLatestToast())

        // After three idle seconds the earlier press no longer counts. It then takes two more
        // presses to finish, and the second also starts the home screen.
        idle(3)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertTrue(nextIntent().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun resumePlacesTheBannerLoadingOrMakingItFirst() {
        val main = startApp()
        assertSame(adView, main.findViewById<LinearLayout>(R.id.adLayout).getChildAt(0))
        // After a plain launch, the adView global declared in the splash file is placed in the
        // layout, and the interstitial is not yet loaded.
        assertFalse(mInterstitialAd.isAdLoaded)

        adView = AdView(app, "banner", AdSize.BANNER_HEIGHT_50)
        isLoadedBanner = false
        assertSame(adView, launchMain().findViewById<LinearLayout>(R.id.adLayout).getChildAt(0))

        // Clears that top-level adView by reflection, so the next MainActivity must create and
        // load a banner itself. The stub reports loads through the main looper, hence the idle
        // before the checks.
        Class.forName("com.melronex.yeuhoabinh2.SplashActivityKt").getDeclaredField("adView").apply { isAccessible = true }.set(null, null)
        isLoadedBanner = false
        launchMain()
        idle()
        assertTrue(isAdViewInitialized)
        assertTrue(isLoadedBanner)
        assertTrue(mInterstitialAd.isAdLoaded)
    }

    @Test
    fun ratingPromptWaitsForTwoLaunchesAndADay() {
        startApp()
        launchMain()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L
        // Two launches alone show no prompt; moving the first-launch time two days back makes the
        // next launch show it.
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("date_firstlaunch", twoDaysAgo).apply()
        launchMain()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
