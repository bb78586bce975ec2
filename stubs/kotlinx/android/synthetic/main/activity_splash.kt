// Stand-in for the synthetic view property that Kotlin Android Extensions generated from
// res/layout/activity_splash.xml; that compiler plug-in does not exist for Kotlin 2.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.RelativeLayout
import com.yeuhoabinh.boinotruoitonghop.R

/**
 * Looks the view up on every read, without the plugin's cache.
 */
val Activity.relative_layout: RelativeLayout get() = findViewById(R.id.relative_layout)
