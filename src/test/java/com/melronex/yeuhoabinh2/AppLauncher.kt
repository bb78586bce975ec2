package com.melronex.yeuhoabinh2

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.yeuhoabinh.boinotruoitonghop.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Android's part of starting the app, with Robolectric as the host: the App class is created
 * from the manifest, the launcher activity is started and its splash runs, then the activity it
 * sends is started. `start` prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    companion object {
        fun launch(intent: Intent): AppCompatActivity {
            // setup() runs create, start and resume; the component must name an AppCompatActivity.
            val activity = Robolectric.buildActivity(
                Class.forName(intent.component!!.className).asSubclass(AppCompatActivity::class.java), intent
            ).setup().get()
            // Runs posted and delayed work up to 10 seconds of looper time, such as the splash's
            // delayed start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            return activity
        }

        fun startApp(): MainActivity {
            val context = RuntimeEnvironment.getApplication()
            val splash = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
            // The splash's first started intent; a splash that started nothing gives null here and
            // makes launch throw.
            return launch(shadowOf(splash).nextStartedActivity) as MainActivity
        }
    }

    @Test
    fun start() {
        val main = startApp()
        println("Screen: " + main.javaClass.simpleName)
        println("Toolbar title: " + main.findViewById<Toolbar>(R.id.toolbar).title)
        println("WebView page: " + shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        println("Drawer: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
    }
}
