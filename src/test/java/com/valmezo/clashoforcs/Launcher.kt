/*
 * Runs the app's launcher activity under Robolectric as a hand-run harness, not a checked test.
 * System properties can store a page address and cut the network before start. It then prints
 * which page the web view loaded and whether the no-internet image shows. It keeps draining the
 * main looper so that timed work in the activity runs, and finally pauses, stops and destroys the
 * activity.
 */
package com.valmezo.clashoforcs

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The app's start, with Robolectric as its host; its options are in the README. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = getApplication()
        // The value is written with commit, which saves before returning, so the activity can read
        // it during setup.
        System.getProperty("url")?.let { PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url", it).commit() }
        if (System.getProperty("offline") == "true") {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
        println("page: " + shadowOf(controller.get().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        println("no-internet image shown: " + (controller.get().findViewById<View>(R.id.noInet).visibility == View.VISIBLE))
        // With no "seconds" property the loop runs 65 s, and -Dseconds=10 gives 10 000 ms.
        val end = System.currentTimeMillis() + 1000 * System.getProperty("seconds", "65").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        controller.pause().stop().destroy()
    }
}
