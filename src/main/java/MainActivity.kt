/*
 * Hosts a browser game in a WebView and, when online, shows rewarded video ads on a timer. The
 * page URL comes from default shared preferences under "url", with a built-in fallback. The
 * property rewardedAd is the one piece of shared state: onCreate and reloadRewardedAd write it,
 * and a once-per-minute ticker coroutine reads it on the main thread. It tries to show the ad and
 * then always replaces it with a new one that starts loading. The ticker exists only on the online
 * path and is cancelled in onDestroy. Links that do not start with "http" are sent to other apps,
 * and pop-up windows are loaded in the same view.
 */
package com.valmezo.clashoforcs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker

class MainActivity : AppCompatActivity() {

    /**
     * On each tick, after the show attempt, this is replaced with a new instance. An ad still
     * loading at that moment is dropped, and loading starts over.
     */
    lateinit var rewardedAd: RewardedAd
    /**
     * Assigned only when the network check passes, which is why onDestroy tests isInitialized
     * before cancelling it.
     */
    lateinit var tickerChannel: ReceiveChannel<Unit>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Loading starts before the network check, so the lateinit rewardedAd is set before the
        // ticker or reloadRewardedAd reads it.
        rewardedAd = createAndLoadRewardedAd()


        // The offline path shows the no-connection image and skips ads and the ticker, but it
        // still falls through and loads the WebView below.
        if (!verifyAvailableNetwork(this)) {
            val noInetImage = findViewById<ImageView>(R.id.noInet)
            noInetImage.visibility = View.VISIBLE

        } else {
            // The listener is empty, so the initialization result is ignored.
            MobileAds.initialize(
                this,
                OnInitializationCompleteListener { })


            // Every minute, show the rewarded ad if it is ready and load a fresh one
            tickerChannel = ticker(60000, 0)

            // The for loop suspends on the channel between ticks and ends when onDestroy cancels
            // it.
            GlobalScope.launch {
                for (event in tickerChannel) {
                    Log.e("TAG", LocalDateTime.now().toString())
                    // The show call and the rewardedAd swap run on the main thread, while the loop
                    // itself runs on the default dispatcher.
                    launch(Dispatchers.Main) {


                        // With an initial delay of 0, the first tick fires right after onCreate,
                        // usually before the load just started has finished. That case takes the
                        // else branch.
                        if (rewardedAd.isLoaded) {
                            val adCallback = object : RewardedAdCallback() {
                                override fun onRewardedAdOpened() {
                                    Log.e("TAG", "onRewardedAdOpened")

                                }

                                override fun onRewardedAdClosed() {
                                    Log.e("TAG", "onRewardedAdClosed")

                                }

                                override fun onUserEarnedReward(reward: RewardItem) {
                                    Log.e("TAG", "onUserEarnedReward")

                                }

                                override fun onRewardedAdFailedToShow(adError: AdError) {
                                    Log.e("TAG", "onRewardedAdFailedToShow")
                                }
                            }
                            // A qualified this is needed here, because inside launch the plain
                            // this is the coroutine scope.
                            rewardedAd.show(this@MainActivity, adCallback)
                        } else {
                            Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                        }
                        // Runs whether or not an ad was shown, so each tick begins a fresh load.
                        reloadRewardedAd()

                    }
                }
            }



        }

        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val url = sharedPreference.getString("url", "https://www.friv.com/z/games/clashoforcs/game.html?Desktop-x-x-w-a-x-xx")
        findViewById<WebView>(R.id.webview).loadUrl(url)
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient(){
            // Loads the hit-test extra, the URL of the touched element, into the same view.
            // Returning false reports that no window was created, so resultMsg is never sent.
            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                val newWindowUrl = view!!.hitTestResult.extra

                view.loadUrl(newWindowUrl)

                return false
            }
        }
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {



            // Any URL starting with "http", including "https", returns false and the WebView loads
            // it itself. Any other scheme, such as "mailto:x", goes to an ACTION_VIEW intent. If
            // no app handles it, the exception is swallowed and the link does nothing. Returning
            // true stops the WebView from loading it.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ):
                    Boolean {
                if (url!!.startsWith("http")) {
                    Log.e("LOG_TAG", "shouldOverrideUrlLoading URL1: $url ")
                    return false
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = Uri.parse(url)
                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                }
                return true
            }
        }


    }
    override fun onPause() {

        // Forwarded so the WebView pauses and resumes together with the activity.
        findViewById<WebView>(R.id.webview).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (::tickerChannel.isInitialized) tickerChannel.cancel()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        findViewById<WebView>(R.id.webview).onResume()
        super.onResume()
    }

    /**
     * Returns false when there is no active network, or when there is one but it is not connected.
     */
    private fun verifyAvailableNetwork(activity: AppCompatActivity): Boolean {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
    /**
     * Returns at once, while the load finishes asynchronously. The callbacks only log, so
     * readiness is checked later through isLoaded.
     */
    fun createAndLoadRewardedAd(): RewardedAd {
        val rewardedAd = RewardedAd(this, "YOUR_AD_UNIT_ID")

        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                Log.e("TAG", "Rearded add loaded")
            }

            override fun onRewardedAdFailedToLoad(adError: LoadAdError) {
                Log.e("TAG", "Rearded failed to load")
            }
        }
        rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)

        return rewardedAd

    }

    fun reloadRewardedAd(){
        rewardedAd = createAndLoadRewardedAd()
    }
}
