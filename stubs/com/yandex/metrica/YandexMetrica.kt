// Stand-in for the analytics library, which refuses the placeholder key; logs resumes and pauses.
package com.yandex.metrica

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

class YandexMetricaConfig(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = YandexMetricaConfig(apiKey)
    }

    companion object {
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object YandexMetrica {
    private var apiKey: String? = null

    fun activate(context: Context, config: YandexMetricaConfig) {
        apiKey = config.apiKey
    }

    fun enableActivityAutoTracking(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = report(activity, "resumed")
            override fun onActivityPaused(activity: Activity) = report(activity, "paused")
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * The real library sends session events to its servers. This stub only writes the key, the
     * activity name and the event to the log.
     */
    private fun report(activity: Activity, event: String) {
        Log.i("YandexMetrica", "$apiKey: ${activity.javaClass.simpleName} $event")
    }
}
