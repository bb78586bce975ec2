/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, ten fragment tabs managed by a
 * FragNavController, the contact, share, rating and policy actions, and a banner ad slot.
 * Fragments push screens through pushFragment. onBackPressed unwinds in a fixed order: the drawer,
 * then the tab's stack, then a result screen's own handler, and last a press-twice-to-exit check.
 * onResume reads the shared adView, isLoadedBanner and isAdViewInitialized values to re-attach a
 * loaded banner, start a load, or start ad setup.
 */
package com.melronex.yeuhoabinh2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.google.android.material.navigation.NavigationView
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.IOnBackPressed
import com.melronex.yeuhoabinh2.fragments.Tab10Fragment
import com.melronex.yeuhoabinh2.fragments.Tab1Fragment
import com.melronex.yeuhoabinh2.fragments.Tab2Fragment
import com.melronex.yeuhoabinh2.fragments.Tab3Fragment
import com.melronex.yeuhoabinh2.fragments.Tab4Fragment
import com.melronex.yeuhoabinh2.fragments.Tab5Fragment
import com.melronex.yeuhoabinh2.fragments.Tab6Fragment
import com.melronex.yeuhoabinh2.fragments.Tab7Fragment
import com.melronex.yeuhoabinh2.fragments.Tab8Fragment
import com.melronex.yeuhoabinh2.fragments.Tab9Fragment
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.yeuhoabinh.boinotruoitonghop.R
import org.codechimp.apprater.AppRater

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, BaseFragment.FragmentNavigation {

    val TAG = "MainActivity"
    /**
     * Set by the first back press on a root tab and cleared 2000 ms later; a second press while it
     * is true exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Tab stacks are shown in the container view; the controller is built at field initialization
     * but has no tabs until onCreate sets the root fragments and calls initialize.
     */
    private val fragNavController = FragNavController(supportFragmentManager, com.google.android.material.R.id.container)

    /**
     * Called by fragments through BaseFragment.FragmentNavigation to push a screen onto the
     * current tab's stack, which onBackPressed later pops.
     */
    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)


        val drawer:DrawerLayout = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // The list order fixes the tab indices: Tab1Fragment is index 0 and Tab10Fragment is index
        // 9, matching the switchTab numbers in onNavigationItemSelected.
        val fragments = listOf(
                Tab1Fragment.newInstance(0),
                Tab2Fragment.newInstance(0),
                Tab3Fragment.newInstance(0),
                Tab4Fragment.newInstance(0),
                Tab5Fragment.newInstance(0),
                Tab6Fragment.newInstance(0),
                Tab7Fragment.newInstance(0),
                Tab8Fragment.newInstance(0),
                Tab9Fragment.newInstance(0),
                Tab10Fragment.newInstance(0)
        )
        fragNavController.setRootFragments(fragments)
        // Pushes slide in from the right and out to the left, and the last two animations run on
        // pops, reversing the direction.
        fragNavController.defaultTransactionOptions = FragNavTransactionOptions.newBuilder()
            .customAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left, R.anim.slide_out_to_right).build()
        // Starts on tab 0, or restores the saved stacks when savedInstanceState is not null.
        fragNavController.initialize(0, savedInstanceState)

        supportActionBar?.title = getString(R.string.tab1)

        AppRater.setNumLaunchesForRemindLater(3)
        // Records this launch with AppRater so it can decide whether to show its rating prompt.
        AppRater.app_launched(this, 1, 2)
    }

    override fun onBackPressed() {

        Log.d(TAG, "urlCurrent: $urlCurrent")




        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // An open drawer consumes the press first, so back never pops a fragment while the drawer
        // is showing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {


            val isRootFragment = fragNavController.isRootFragment


            // A pushed screen on the current tab is popped before any exit logic runs, so only a
            // tab's root fragment reaches the branches below.
            if (!isRootFragment){
                fragNavController.popFragment()
            }else if (isResultScreen){
                val fragmentById = supportFragmentManager.findFragmentById(com.google.android.material.R.id.container)
                val fragment = fragmentById as? IOnBackPressed
                fragment?.callBackPress()
            }else{
                // Example: a press at 0 ms sets the flag and shows the toast; a second press at
                // 1500 ms exits, while a second press at 2500 ms just starts the cycle again.
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    // After the default back handling, an ACTION_MAIN intent with CATEGORY_HOME
                    // brings the home screen to the front in a new task.
                    val homeIntent = Intent(Intent.ACTION_MAIN)
                    homeIntent.addCategory(Intent.CATEGORY_HOME)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(homeIntent)
                    return
                }

                this.doubleBackToExitPressedOnce = true
                Toast.makeText(mContext, getString(R.string.double_click_to_exit_multi_language), Toast.LENGTH_SHORT).show()
                // Handler() uses the calling thread's looper, here the main thread, so the reset
                // runs on the UI thread.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_contact -> {
                // Builds a mail intent addressed to the nav_header_subtitle string. The subject
                // joins email_subject, app_name, about_version and the literal 2.1 with spaces, so
                // strings S, App and Version give "S App Version 2.1".
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.nav_header_subtitle)))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) + " " + getString(R.string.app_name) + " " + getString(R.string.about_version) + " 2.1")
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text) + " " + getString(R.string.app_name) + "(" + applicationContext.packageName + "):" + "\n")
                emailIntent.type = "application/octet-stream"
                startActivity(emailIntent)
            }
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                val appName = getString(R.string.app_name)
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Tải ngay ứng dụng " + appName + " tại: " + "https://play.google.com/store/apps/details?id=" + applicationContext.packageName)
                sendIntent.type = "text/plain"
                startActivity(sendIntent)
            }
            R.id.nav_rate -> AppRater.showRateDialog(this)

            R.id.nav_policy -> {

                val url = getString(R.string.policy_url).trim()
                var intent: Intent
                try {

                    intent = Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=$url"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {

                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }

            }


            // Each tab item switches to the index of the matching root in the fragments list and
            // sets the toolbar title from that tab's string; each tab keeps its own pushed stack.
            R.id.nav_tab1 -> {
                fragNavController.switchTab(0)
                supportActionBar?.title = getString(R.string.tab1)
            }
            R.id.nav_tab2 -> {
                fragNavController.switchTab(1)
                supportActionBar?.title = getString(R.string.tab2)
            }
            R.id.nav_tab3 -> {
                fragNavController.switchTab(2)
                supportActionBar?.title = getString(R.string.tab3)
            }
            R.id.nav_tab4 -> {
                fragNavController.switchTab(3)
                supportActionBar?.title = getString(R.string.tab4)
            }
            R.id.nav_tab5 -> {
                fragNavController.switchTab(4)
                supportActionBar?.title = getString(R.string.tab5)
            }
            R.id.nav_tab6 -> {
                fragNavController.switchTab(5)
                supportActionBar?.title = getString(R.string.tab6)
            }
            R.id.nav_tab7 -> {
                fragNavController.switchTab(6)
                supportActionBar?.title = getString(R.string.tab7)
            }
            R.id.nav_tab8 -> {
                fragNavController.switchTab(7)
                supportActionBar?.title = getString(R.string.tab8)
            }
            R.id.nav_tab9 -> {
                fragNavController.switchTab(8)
                supportActionBar?.title = getString(R.string.tab9)
            }
            R.id.nav_tab10 -> {
                fragNavController.switchTab(9)
                supportActionBar?.title = getString(R.string.tab10)
            }
        }

        // Runs after every branch, including unmatched items, so the drawer closes after any
        // selection that returns normally, and true marks the item as handled.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onResume() {
        super.onResume()

        // The enable_ad resource flag gates all banner work; when it is false, the ad slot is left
        // untouched.
        if (resources.getBoolean(R.bool.enable_ad)) {
            // There are three cases. A banner that is already loaded is re-attached at once. An
            // adView that exists but has not loaded gets a load whose onAdLoaded attaches it and
            // sets isLoadedBanner. Otherwise, ad setup is started through SplashActivity.initAds
            // with the application context.
            if (isLoadedBanner) {
                fillAd()
            } else if (isAdViewInitialized) {
                val adConfig = adView.buildLoadAdConfig()
                    .withAdListener(object : AdListener{
                        // The other callbacks are empty, so after a load error the flag stays
                        // false and a later onResume takes the load path again.
                        override fun onError(p0: Ad?, p1: AdError?) {
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                        }

                        override fun onAdClicked(p0: Ad?) {
                        }

                        override fun onAdLoaded(p0: Ad?) {
                            fillAd()
                            isLoadedBanner = true
                        }

                    })
                    .build()
                adView.loadAd(adConfig)
            } else {
                SplashActivity().initAds(mContext)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag makes the next onResume load the banner again instead of re-attaching
        // the old one.
        isLoadedBanner = false
    }


    /**
     * Moves the shared adView into this activity's adLayout and detaches it first, because addView
     * throws IllegalStateException for a view that already has a parent.
     */
    private fun fillAd() {
        isLoadedBanner = true
        removeAllAdview()
        try {
            // Any failure here, such as adLayout not being found, is logged and the ad stays
            // hidden.
            findViewById<LinearLayout>(R.id.adLayout).addView(adView)
        } catch (e: Exception) {
            Log.i(TAG, "Not OK. Cannot load ad in MainActivity")
            e.printStackTrace()
        }

    }

    private fun removeAllAdview() {
        // Removes adView from whatever parent holds it, then clears adLayout so that only one
        // banner ends up there; errors while clearing are ignored.
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeView(adView)
        }
        try {
            findViewById<LinearLayout>(R.id.adLayout).removeAllViews()
            findViewById<LinearLayout>(R.id.adLayout).removeAllViewsInLayout()
        } catch (e: Exception) {
        }

    }


}
