/*
 * Checks how the ad settings in the shared preferences file "MyPrefsFile" reach the page. The
 * settings are a regex under "mol-ads-regex", a slot count under "mol-ads-content-length", and,
 * per slot i, an array saved by Utils.saveArrayConvert under "mol-ads-content<i>".
 * Config.insertAds splices those entries into page HTML. Starting the app through the splash fills
 * the same keys from the database file the Firebase stub reads. Tests either write the keys
 * directly with store or start the app and read back what it wrote.
 */
package com.melronex.yeuhoabinh2

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.melronex.yeuhoabinh2.AppLauncher.Companion.startApp
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.util.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class AdsTest : AppTestBase() {
    private val prefs get() = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)

    /**
     * Writes one single-entry array per slot, so slot i holds exactly the ith argument, shaped
     * position#html or package#position#html.
     */
    private fun store(regex: String, vararg slots: String) {
        prefs.edit().putString("mol-ads-regex", regex).putInt("mol-ads-content-length", slots.size).apply()
        slots.forEachIndexed { i, slot -> Utils.saveArrayConvert(arrayOf(slot), "mol-ads-content$i", app) }
    }

    /**
     * Keeps the text before the first '#', which for a package#position#html entry is the package,
     * as the all.all.all expectation below shows.
     */
    private fun positions(slot: Int) = Utils.loadArray("mol-ads-content$slot", app).map { it.substringBefore('#') }.toSet()

    @Test
    fun insertAdsSplicesEachSlotAtItsPosition() {
        store("(?=<p>)", "head#H", "end#E", "center#M", "2#D", "length-3#L", "9#Z",
            "com.not.installed#head#X", "all.all.all#end#P", "${app.packageName}#head#Q")
        // The page splits into three pieces before each <p>. The expected output puts L (length-3
        // of 3) and H at the head, M after the first piece, D before the third, and E, then Z
        // (position 9, past the end), then P at the tail. It drops X and Q, the entries tied to an
        // uninstalled package and to the app's own package.
        assertEquals("LH<p>A</p>M<p>B</p>D<p>C</p>EZP", Config().insertAds("<p>A</p><p>B</p><p>C</p>", app))
    }

    @Test
    fun insertAdsLeavesThePageWithoutCountRegexOrEnableAd() {
        val page = "<p>A</p>"
        assertEquals(page, Config().insertAds(page, app))
        store("", "head#H")
        assertEquals(page, Config().insertAds(page, app))
        store("(?=<p>)", "head#H")
        // Every boolean resource reads false through this wrapper, so the ad-enabling flag the
        // test is named for reads false as well.
        val adsOff = object : ContextWrapper(app) {
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getBoolean(id: Int) = false
            }
        }
        assertEquals(page, Config().insertAds(page, adsOff))
        assertEquals("H$page", Config().insertAds(page, app))
    }

    @Test
    fun splashDownloadsEachScreensAdsForInsertAds() {
        startApp()
        assertEquals("(?=<p>)", prefs.getString("mol-ads-regex", null))
        assertEquals(4, prefs.getInt("mol-ads-content-length", 0))
        assertEquals(setOf("head", "end"), positions(0))
        assertEquals(setOf("all.all.all"), positions(1))
        assertEquals(setOf("center"), positions(2))
        assertEquals(setOf("length-1"), positions(3))
        val page = Config().insertAds("<p>A</p><p>B</p>", app)
        for (ad in listOf("Thêm ứng dụng hay", "Xem bói tình yêu", "Giải mã giấc mơ")) assertTrue(page, page.contains(ad))
    }

    /** Starts the app on the shipped database with one text in it changed. */
    private fun startAppWithDatabase(text: String, changedTo: String) {
        val shipped = System.getProperty("firebase.database.file")
        val changed = File.createTempFile("mol-ads", ".json")
        changed.writeText(File(shipped).readText().replace(text, changedTo))
        // The stub database is rebuilt whenever this property changes, so this start reads the
        // edited copy; the finally restores the shipped file for later tests.
        System.setProperty("firebase.database.file", changed.path)
        try {
            startApp()
        } finally {
            System.setProperty("firebase.database.file", shipped)
            changed.delete()
        }
    }

    @Test
    fun blackListedPackageGetsNoAds() {
        startAppWithDatabase("com.publisher.example.blocked", app.packageName)
        assertEquals("(?=<p>)", prefs.getString("mol-ads-regex", null))
        // -1 is only the default here, so it shows the slot count was never written even though
        // the regex was.
        assertEquals(-1, prefs.getInt("mol-ads-content-length", -1))
    }

    @Test
    fun randomAdsSizeOfZeroSavesEachScreenEmpty() {
        // A slot is stored first so that the empty slots afterwards show the download overwrote
        // it.
        store("(?=<p>)", "head#H")
        startAppWithDatabase("\"random-ads-size\": 3", "\"random-ads-size\": 0")
        assertEquals(4, prefs.getInt("mol-ads-content-length", 0))
        for (slot in 0..3) assertEquals(emptySet<String>(), positions(slot))
        assertEquals("<p>A</p>", Config().insertAds("<p>A</p>", app))
    }
}
