/*
 * Checks MainActivity under Robolectric: the analytics line, the page the web view loads, the ad
 * flow online and offline, link routing, new windows, and pausing the page. Each test builds its
 * activity fresh. The ad and analytics checks look for exact messages in the Robolectric log,
 * because the stub analytics and the activity's ad callbacks report there. The stub ads answer
 * synchronously, so waiting on the looper settles the flow.
 */
package com.valmezo.clashoforcs

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.preference.PreferenceManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun webView(activity: MainActivity) = activity.findViewById<WebView>(R.id.webview)

    /**
     * This is true if any captured log message equals the text exactly. Partial matches do not
     * count.
     */
    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

    /**
     * Pumps the main looper up to 100 times, 50 ms apart, so it waits about 5 s at most. It
     * returns true as soon as done() holds and false if done() never held.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun analyticsReportsTheSessionUnderTheKey() {
        start()
        // The stub analytics logs the key, the activity's simple name and the event, so this
        // proves both activation with App.YANDEX_API_KEY and auto-tracking of the resume.
        assertTrue(logged("${App.YANDEX_API_KEY}: MainActivity resumed"))
    }

    @Test
    fun loadsTheStoredUrlOrElseTheDefaultWithJavaScript() {
        // With nothing stored under "url", the built-in address loads. The second start reads the
        // value committed just before it.
        assertEquals("https://www.friv.com/z/games/clashoforcs/game.html?Desktop-x-x-w-a-x-xx",
            shadowOf(webView(start())).lastLoadedUrl)
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putString("url", "https://a.test/").commit()
        val view = webView(start())
        assertEquals("https://a.test/", shadowOf(view).lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
    }

    @Test
    fun offlineShowsTheNoInternetImageSkipsAdsAndStillLoadsThePage() {
        // A null active network is how offline is simulated, and it is set before the activity is
        // created so that setup sees it.
        shadowOf(getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noInet).visibility)
        // Waiting the full 5 s without any ad opening shows that no ad is shown offline.
        assertFalse(idleUntil { logged("onRewardedAdOpened") })
        assertNotNull(shadowOf(webView(activity)).lastLoadedUrl)
    }

    @Test
    fun onlineTheFirstTickShowsTheAdAndLoadsAFreshOne() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.noInet).visibility)
        // The stub fires opened, reward and closed in turn, so closed implies opened. isLoaded
        // being true afterwards means a new load followed the show.
        assertTrue(idleUntil { logged("onRewardedAdClosed") })
        assertTrue(logged("onRewardedAdOpened"))
        assertTrue(activity.rewardedAd.isLoaded)
        controller.destroy()
        // The test expects destroy to close the ticker channel, so no ticks arrive after the
        // activity is gone.
        assertTrue(activity.tickerChannel.isClosedForReceive)
    }

    @Test
    fun httpLinksStayInTheAppAndOtherSchemesOpenOutside() {
        val activity = start()
        val view = webView(activity)
        val client = shadowOf(view).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(view, "https://a.test/"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=a"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=a", intent.dataString)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        // With this check on, starting an intent that nothing resolves throws. Returning true for
        // "unhandled:a" shows the client copes with that failure itself.
        shadowOf(getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(view, "unhandled:a"))
    }

    @Test
    fun aNewWindowLoadsTheTouchedLinkInTheSameView() {
        val view = webView(start())
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://a.test/new"))
        // The anchor hit-test result stands in for the touched link. Returning false opens no new
        // window; the link loads in the same view instead.
        assertFalse(shadowOf(view).webChromeClient.onCreateWindow(view, false, true, null))
        assertEquals("https://a.test/new", shadowOf(view).lastLoadedUrl)
    }

    @Test
    fun thePagePausesAndResumesWithTheActivity() {
        // The activity is only created and started here, so resume and pause can be driven one
        // step at a time.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val view = shadowOf(webView(controller.get()))
        assertFalse(view.wasOnResumeCalled())
        controller.resume()
        assertTrue(view.wasOnResumeCalled())
        assertFalse(view.wasOnPauseCalled())
        controller.pause()
        assertTrue(view.wasOnPauseCalled())
    }
}
