/*
 * Shows a splash screen that waits two seconds, then starts ad loading, sets remote-config
 * defaults, reads ad settings from the realtime database and plays a swing-then-slide animation
 * before opening MainActivity. The top-level values hold the ad objects and flags, so code outside
 * this activity can reach them once initAds has set them. The database read is a chain of one-shot
 * listeners. A global category picks the settings path, and those settings decide whether ads run
 * at all. Packet, category and global entries then add screen names to a shared stack, and each
 * screen's values are fetched and saved to shared preferences under a numeric index, with the
 * number of indexes stored under its own key.
 */
package com.melronex.yeuhoabinh2

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melronex.yeuhoabinh2.util.Utils
import com.yeuhoabinh.boinotruoitonghop.R
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.HashMap
import java.util.Stack

const val LOADING_DELAY_IN_WEB_VIEW = 100L
/**
 * Milliseconds the splash waits before onCreate's delayed block starts any ad, config or animation
 * work.
 */
const val LOADING_DELAY_SPLASH = 2000L
/**
 * Prefix of the preference key for each screen's saved ad values; runAdsWithScreen appends the
 * screen index, so the first screen is stored under mol-ads-content0.
 */
const val SPF_MOL_AD_CONTENT = "mol-ads-content"
/**
 * Key under which runAdsWithScreen stores how many indexed content entries it started writing.
 */
const val SPF_MOL_AD_CONTENT_LENGTH = "mol-ads-content-length"
/**
 * Key for the global regex text as read from the database; a missing value is stored as the text
 * "null", because toString on a null map entry gives that.
 */
const val SPF_MOL_AD_REGEX = "mol-ads-regex"
/**
 * Preference flag that reads as true until initAds first runs, and is false from then on.
 */
const val SPF_MY_FIRST_TIME = "my_first_time"
const val SPF_MY_PREFS_FILE = "MyPrefsFile"

/**
 * Remote-config key for how many seconds the database stays online after the fetch completes;
 * initRemoteConfig sets its default to 15.
 */
val TIME_TURN_OFF_FIREBASE = "time_turn_off_firebase"

/**
 * Banner created by initAds; being lateinit, reading it before initAds runs throws, which
 * isAdViewInitialized lets callers check first.
 */
lateinit var adView: AdView

val isAdViewInitialized get() = ::adView.isInitialized

/**
 * Interstitial built on every launch by initAds, but loaded only when the first-time flag is
 * already false.
 */
lateinit var mInterstitialAd: InterstitialAd

/**
 * Set to true by the banner listener's onAdLoaded; nothing in this file sets it back to false.
 */
var isLoadedBanner = false

var showInterstitialAd = true

var isResultScreen = false

lateinit var urlCurrent: String

/**
 * Runs all of its startup work inside one delayed callback, so clearing handler in onDestroy
 * cancels that work if the splash is left early.
 */
class SplashActivity : AppCompatActivity() {
    /**
     * Assigned inside the delayed callback, so it stays uninitialized during the first two
     * seconds.
     */
    lateinit var springForce: SpringForce
    val TAG = "SplashActivity"
    /**
     * Created on the thread that builds the activity, so the delayed block runs on the main
     * thread, where the view and animation calls must happen.
     */
    private val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must supply an action bar here; with none, the non-null assertion throws.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_splash)
        // Called before the delayed block, so the helper's setup is requested before initAds
        // builds any ad view.
        AudienceNetworkInitializeHelper.initialize(this)
        // initRemoteConfig is called before updateMolAds, so the default for
        // TIME_TURN_OFF_FIREBASE is requested before the fetch that reads it.
        handler.postDelayed({

            initAds(applicationContext)
            initRemoteConfig()
            updateMolAds()

            // A final position of 0 degrees means the layout springs back to upright from the
            // 80-degree start set below.
            springForce = SpringForce(0f)

            // With the pivot at the top-left corner, the rotation swings the layout around that
            // corner rather than its centre.
            relative_layout.pivotX = 0f
            relative_layout.pivotY = 0f

            val animation = SpringAnimation(relative_layout, DynamicAnimation.ROTATION)
            // A damping ratio of 0.2 is well under 1, so the spring overshoots and oscillates
            // several times; stiffness 50 is low, so each swing is slow.
            springForce.dampingRatio = 0.2f
            springForce.stiffness = 50f
            animation.spring = springForce
            animation.setStartValue(80f)
            // The end listener fires once the spring comes to rest at 0 degrees, or when the
            // animation is cancelled.
            animation.addEndListener { _, _, _, _ ->

                // After the swing settles, slide the layout off screen and open the main screen
                val displayMetrics = DisplayMetrics()
                // Fills displayMetrics with the display size in pixels, which sets how far the
                // slide must travel to leave the screen.
                windowManager.defaultDisplay.getMetrics(displayMetrics)

                val height = displayMetrics.heightPixels.toFloat()
                val width = displayMetrics.widthPixels
                // Moves the layout half the screen width right and one full height down; on a 1080
                // by 1920 display that is 540 pixels right and 1920 down, enough to leave the
                // screen.
                relative_layout.animate().setStartDelay(1).translationXBy(width.toFloat() / 2)
                        .translationYBy(height).setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animator: Animator) {

                            }

                            override fun onAnimationEnd(animator: Animator) {
                                // A splash screen left with back during the swing opens nothing.
                                if (isFinishing) return
                                val intent = Intent(applicationContext, MainActivity::class.java)
                                // Finishing the splash takes it off the back stack, so pressing
                                // back in MainActivity does not return here.
                                finish()
                                startActivity(intent)
                                // Zero enter and exit animations make MainActivity appear straight
                                // after the slide, with no window transition of its own.
                                overridePendingTransition(0, 0)
                            }

                            override fun onAnimationCancel(animator: Animator) {

                            }

                            override fun onAnimationRepeat(animator: Animator) {

                            }
                        }).setInterpolator(DecelerateInterpolator(1f)).start()
            }
            animation.start()
        }, LOADING_DELAY_SPLASH)

    }

    /**
     * Builds the banner and the interstitial from ad unit ids in string resources and stores both
     * in the top-level fields. The banner starts loading at once, and the only effect of its
     * listener is to set isLoadedBanner on success.
     */
    fun initAds(context: Context) {
        adView = AdView(context, context.getString(R.string.BANNER_AD_UNIT_ID), AdSize.BANNER_HEIGHT_50)
        val loadAdConfig = adView.buildLoadAdConfig()
                .withAdListener(object : AdListener{
                    override fun onLoggingImpression(ad: Ad?) {

                    }

                    override fun onAdLoaded(ad: Ad?) {
                        isLoadedBanner = true
                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    // Load errors are ignored, so after a failure isLoadedBanner stays false.
                    override fun onError(ad: Ad?, p1: AdError?) {

                    }
                }).build()
        adView.loadAd(loadAdConfig)

        mInterstitialAd = InterstitialAd(context, context.getString(R.string.INTERSTITIAL_AD_UNIT_ID))
        val preferences = context.getSharedPreferences(
                SPF_MY_PREFS_FILE, Context.MODE_PRIVATE)
        // The interstitial is only preloaded from the second launch on
        val first = preferences.getBoolean(SPF_MY_FIRST_TIME, true)
        // On the first launch the default true is read, false is written and no interstitial load
        // starts; from the second launch on, false is read and loadAd runs.
        if (first) {
            preferences.edit().putBoolean(SPF_MY_FIRST_TIME, false).apply()
        } else {
            mInterstitialAd.loadAd()
        }
    }

    /**
     * Sets 15 seconds as the fallback for TIME_TURN_OFF_FIREBASE, used whenever no fetched value
     * has been activated.
     */
    internal fun initRemoteConfig(){
        val defaults = HashMap<String, Any>()
        defaults[TIME_TURN_OFF_FIREBASE] = 15
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash screen left before its delay ends starts no ads, database reads or animation.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Reconnects the database, schedules its disconnect from a remote-config value, then walks the
     * mol-ads tree to find this app's screens and save their content. Each read removes its
     * listener after the first delivery, so later changes in the database do not re-run the chain
     * within this launch.
     */
    internal fun updateMolAds() {


        Log.d(TAG, "turn on firebase")
        // Reconnects in case an earlier call of this method in the same process already took the
        // database offline with the delayed goOffline below.
        FirebaseDatabase.getInstance().goOnline()
        // The configured minimum fetch interval is passed as the cache expiry; fetched values are
        // activated only on success, while getLong reads whatever is active, or the default.
        FirebaseRemoteConfig.getInstance().fetch(FirebaseRemoteConfig.getInstance().info.configSettings.minimumFetchIntervalInSeconds)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        FirebaseRemoteConfig.getInstance().activate()
                    }
                    val timeTurnOffFirebase = FirebaseRemoteConfig.getInstance().getLong(TIME_TURN_OFF_FIREBASE)

                    // Remote value is in seconds; the database goes offline after that delay
                    val delayTime = timeTurnOffFirebase * 1000
                    Log.d(TAG, "delayTime: $delayTime")
                    // With the default of 15 seconds, delayTime is 15000 ms. The Handler is
                    // created in the task's completion callback, which runs on the main thread,
                    // and onDestroy does not clear it, so the disconnect still happens after the
                    // splash closes.
                    Handler().postDelayed({ Log.d(TAG, "turn off firebase now");FirebaseDatabase.getInstance().goOffline() }, delayTime)
                }
        // Captured by the nested listeners, which store the regex, the indexed content and the
        // content length in this file.
        val preferences = getSharedPreferences(
                SPF_MY_PREFS_FILE, Context.MODE_PRIVATE)

        // Picks the global category matching this package, falling back to the default global settings
        FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-global-categories").orderByPriority().addValueEventListener(
                object : ValueEventListener{
                    override fun onDataChange(p0: DataSnapshot) {

                        var globalPath = "mol-ads/mol-ads-global"
                        // Children come in priority order, and the first enabled category whose
                        // lower-cased packet text contains this package name wins; the match is a
                        // substring, so one entry can list several packages.
                        for (snapshot in p0.children) {
                            // Every child must hold a map; a null value makes the assertion on the
                            // next line throw.
                            val objectMap = snapshot.value as Map<String, Any>?
                            if (objectMap!!["enable"].toString().toBoolean() and objectMap["packet"].toString().toLowerCase().contains(applicationContext.packageName)) {
                                globalPath = "mol-ads/mol-ads-global-categories/" + snapshot.key!!
                                break

                            }
                        }
                        // Removing the listener after its first delivery turns this into a
                        // one-time read.
                        FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-global-categories").removeEventListener(this)

                        Log.d(TAG, "onDataChange: globalPath: $globalPath")
                        FirebaseDatabase.getInstance().getReference(globalPath).orderByPriority().addValueEventListener(
                                object : ValueEventListener {
                                    override fun onDataChange(p0: DataSnapshot) {
                                        Log.d(TAG, "some one call me.................")
                                        // Created per delivery and shared by the packet, category
                                        // and global steps below, which all add to it before
                                        // runAdsWithScreen reads it.
                                        val screenStack = Stack<String>()
                                        val mapGlobal = p0.value as Map<String, Any>?
                                        val isEnable = mapGlobal!!["enable"].toString().toBoolean()
                                        Log.d(TAG, "global isEnable = $isEnable")
                                        // A missing key turns into the text "null", which holds no
                                        // package name, so it blocks or allows nothing.
                                        val blackList = mapGlobal["black-list"].toString()


                                        Log.d(TAG, "onDataChange: blackList: $blackList")
                                        val whiteList = mapGlobal["white-list"].toString()
                                        // A missing or non-numeric value falls back to 5; a
                                        // missing key gives "null", whose parse throws
                                        // NumberFormatException.
                                        val randomAdsSize = try {
                                            mapGlobal["random-ads-size"].toString().toInt()
                                        } catch (e: NumberFormatException) {
                                            5
                                        }


                                        preferences.edit().putString(SPF_MOL_AD_REGEX, mapGlobal["regex"].toString()).apply()
                                        // Removed after one delivery, as the levels below are.
                                        FirebaseDatabase.getInstance().getReference(globalPath).removeEventListener(this)

                                        // Ads run when globally enabled and not black-listed, or globally disabled but white-listed
                                        if ((isEnable and !blackList.toLowerCase().contains(applicationContext.packageName)) or (!isEnable and whiteList.toLowerCase().contains(applicationContext.packageName))) {


                                            Log.d(TAG, "1")


                                            // The first enabled packet entry in priority order
                                            // whose packet text contains this package adds its
                                            // screen and any extras; later matches are skipped.
                                            FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").orderByPriority().addValueEventListener(
                                                    object : ValueEventListener {
                                                        override fun onDataChange(p0: DataSnapshot) {



                                                            for (snapshot in p0.children) {
                                                                val childMap = snapshot.value as Map<String, Any>
                                                                val enable = childMap["enable"].toString().toBoolean()

                                                                Log.d(TAG, "isEnable = $enable")
                                                                if (enable) {
                                                                    val packet = childMap["packet"].toString()
                                                                    Log.d(TAG, "packet = $packet")
                                                                    if (packet.toLowerCase().contains(applicationContext.packageName)) {
                                                                        screenStack.add(childMap["screen"].toString())

                                                                        val screenExtra = childMap["screen-extra"].toString()

                                                                        Log.d(TAG, "screenExtra: $screenExtra")
                                                                        // A missing screen-extra turns into the text "null"
                                                                        // and is skipped. "x#y#" splits into x, y and an
                                                                        // empty piece, and dropLastWhile removes the
                                                                        // trailing empty one, leaving x and y.
                                                                        if (screenExtra != "null") {
                                                                            screenStack.addAll( screenExtra.split("#".toRegex()).dropLastWhile { it.isEmpty() } )
                                                                        }
                                                                        break
                                                                    }
                                                                }
                                                            }




                                                            FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").removeEventListener(this)



                                                            // Runs only after the packet read has finished, so
                                                            // category screens are added after packet screens
                                                            // and keep that order.
                                                            FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").orderByPriority().addValueEventListener(object : ValueEventListener {
                                                                override fun onDataChange(p0: DataSnapshot) {
                                                                    for (snapshot2 in p0.children) {
                                                                        val childMap2 = snapshot2.value as Map<String, Any>
                                                                        val enable2 = childMap2["enable"].toString().toBoolean()
                                                                        if (enable2) {

                                                                            val packet2 = childMap2["packet"].toString()

                                                                            if (packet2.toLowerCase().contains(applicationContext.packageName)) {

                                                                                screenStack.add(childMap2["screen"].toString())
                                                                                val screenExtra2 = childMap2["screen-extra"].toString()
                                                                                Log.d(TAG, "screenExtra: $screenExtra2")
                                                                                if (screenExtra2 != "null") {
                                                                                    val split = screenExtra2.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                                                                    screenStack.addAll(split)
                                                                                }
                                                                                break
                                                                            }
                                                                        }
                                                                    }
                                                                    // The global screen is added last. The loop in
                                                                    // runAdsWithScreen iterates the stack in insertion
                                                                    // order, so with a packet screen p, a category
                                                                    // screen c and global screen g, they get indexes 0,
                                                                    // 1 and 2.
                                                                    screenStack.add(mapGlobal["screen"].toString())
                                                                    val screenExtra2 = mapGlobal["screen-extra"].toString()
                                                                    Log.d(TAG, "screenExtra: $screenExtra2")
                                                                    if (screenExtra2 != "null") {
                                                                        val split = screenExtra2.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                                                                        screenStack.addAll(split)
                                                                    }
                                                                    if (screenStack.size > 0) {
                                                                        Log.d(TAG, "Screen count: " + screenStack.size)
                                                                        runAdsWithScreen(screenStack, randomAdsSize)
                                                                    }

                                                                    FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").removeEventListener(this)
                                                                }

                                                                override fun onCancelled(p0: DatabaseError) {

                                                                }

                                                            })
                                                        }

                                                        override fun onCancelled(p0: DatabaseError) {

                                                        }

                                                    }
                                            )
                                        }

                                    }

                                    // Reads the screens one by one and saves the collected values once the stack is empty
                                    private fun runAdsWithScreenSub(screenStack: Stack<String>, screenIndex: Int, content: MutableList<String>) {
                                        // pop takes the last piece added, so a screen's pieces are
                                        // read in reverse of their order in tempScreenStack.
                                        val lastScreen = screenStack.pop()

                                        val path = "mol-ads/mol-ads-screens/$lastScreen"
                                        Log.d(TAG, "path = $path")
                                        FirebaseDatabase.getInstance().getReference(path).orderByPriority()
                                                .addValueEventListener(object : ValueEventListener {
                                                    override fun onDataChange(p0: DataSnapshot) {
                                                        for (snapshot in p0.children) {
                                                            // Each child must be a string; another type or a
                                                            // null value makes the assertion throw.
                                                            val value = snapshot.getValue(String::class.java)!!
                                                            Log.d(TAG, "value = $value")
                                                            // Blank values are left out, so a screen whose
                                                            // entries are all blank is saved as an empty list.
                                                            if (value.trim().isNotEmpty()) {
                                                                content.add(value)
                                                            }
                                                        }
                                                        FirebaseDatabase.getInstance().getReference(path).removeEventListener(this)

                                                        // Each piece's read starts only after the previous
                                                        // one is delivered, so reads run one at a time and
                                                        // content keeps that order.
                                                        if (screenStack.isNotEmpty()) {
                                                            runAdsWithScreenSub(screenStack, screenIndex, content)
                                                        } else {

                                                            Log.d(TAG, "content = $screenIndex =$content")
                                                            // Content from every piece of one screen entry is
                                                            // saved together under that entry's index once its
                                                            // last piece is read.
                                                            Utils.saveArrayConvert(content.toTypedArray(), "$SPF_MOL_AD_CONTENT$screenIndex", applicationContext)




                                                        }
                                                    }

                                                    // A cancelled read stops the recursion, so that
                                                    // index is never saved.
                                                    override fun onCancelled(p0: DatabaseError) {

                                                    }
                                                })
                                    }

                                    // Each screen entry is a comma-separated list; a random subset of at most randomAdSize is used
                                    private fun runAdsWithScreen(screenStack: Stack<String>, randomAdSize: Int) {

                                        Log.d(TAG, "randomAdSize = $randomAdSize")
                                        var i = 0
                                        for (screen in screenStack) {
                                            val tempScreenStack = Stack<String>()


                                            // Each screen entry is split on commas and shuffled,
                                            // and only the first randomAdSize pieces are kept. For
                                            // example, "a,b,c,d,e,f,g" with a size of 5 keeps five
                                            // of the seven, in random order. A size of 0 or less
                                            // keeps none, and that screen is saved with no ads.
                                            for (screenSub in screen.split(",").shuffled()) {
                                                // Pieces beyond randomAdSize are skipped; with a
                                                // size of 5 and seven pieces, the two shuffled last
                                                // are dropped.
                                                if (tempScreenStack.size < randomAdSize) {
                                                    tempScreenStack.add(screenSub)
                                                }
                                            }
                                            if (tempScreenStack.isEmpty()) {
                                                // An entry with no kept pieces is saved as an empty
                                                // array at once, so its index still has a stored
                                                // value.
                                                Utils.saveArrayConvert(arrayOf(), "$SPF_MOL_AD_CONTENT$i", applicationContext)
                                            } else {
                                                runAdsWithScreenSub(tempScreenStack, i, mutableListOf())
                                            }


                                            i++
                                        }
                                        // i equals the number of screen entries, for example 3 for
                                        // the p, c and g case. It is written when the loop ends,
                                        // while the reads it started may still be running, so this
                                        // count can be stored before all the indexed content is
                                        // saved.
                                        preferences.edit().putInt(SPF_MOL_AD_CONTENT_LENGTH, i).apply()
                                    }


                                    override fun onCancelled(p0: DatabaseError) {

                                    }


                                })

                    }

                    override fun onCancelled(p0: DatabaseError) {

                    }

                })


    }
}
