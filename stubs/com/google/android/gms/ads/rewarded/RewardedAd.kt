// Stand-in for the Google Mobile Ads SDK, which no registry here serves.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError

class RewardedAd(context: Context, adUnitId: String) {
    var isLoaded = false
        private set

    /**
     * The real SDK loads over the network and calls back later. This stub instead marks the ad
     * loaded and calls back at once.
     */
    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        isLoaded = true
        callback.onRewardedAdLoaded()
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(RewardItem())
        isLoaded = false
        callback.onRewardedAdClosed()
    }
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(adError: LoadAdError) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(adError: AdError) {}
}

class RewardItem
