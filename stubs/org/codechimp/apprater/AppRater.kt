// Replacement for the AppRater library, which is not served here: it counts launches and the days
// since the first in preferences and shows the rating dialog once both are reached. Rate opens
// this package's market page, "later" asks again after the set number of launches, "no" never
// asks again.
package org.codechimp.apprater

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppRater {
    private const val PREFS = "apprater"
    private const val LAUNCH_COUNT = "launch_count"
    private const val FIRST_LAUNCH = "date_firstlaunch"
    private const val REMIND_LATER = "remindmelater"
    private const val DONT_SHOW_AGAIN = "dontshowagain"
    private const val DAY_MS = 24L * 60 * 60 * 1000
    private var numLaunchesForRemindLater = 3

    fun setNumLaunchesForRemindLater(launches: Int) {
        numLaunchesForRemindLater = launches
    }

    fun app_launched(context: Context, daysUntilPrompt: Int, launchesUntilPrompt: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return
        val launches = prefs.getLong(LAUNCH_COUNT, 0) + 1
        val firstLaunch = prefs.getLong(FIRST_LAUNCH, 0).takeIf { it > 0 } ?: System.currentTimeMillis()
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply()
        val launchesNeeded = if (prefs.getBoolean(REMIND_LATER, false)) numLaunchesForRemindLater else launchesUntilPrompt
        if (launches >= launchesNeeded && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DAY_MS) {
            showRateDialog(context)
        }
    }

    fun showRateDialog(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val appName = context.applicationInfo.loadLabel(context.packageManager)
        AlertDialog.Builder(context)
            .setTitle("Đánh giá $appName")
            .setMessage("Nếu bạn thấy $appName hữu ích, xin dành chút thời gian đánh giá. Cảm ơn bạn!")
            .setPositiveButton("Đánh giá") { _, _ ->
                prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply()
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .setNeutralButton("Để sau") { _, _ ->
                prefs.edit().putLong(LAUNCH_COUNT, 0).putBoolean(REMIND_LATER, true).apply()
            }
            .setNegativeButton("Không, cảm ơn") { _, _ -> prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply() }
            .show()
    }
}
