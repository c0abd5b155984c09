/*
 * Starts app analytics once per process: on application creation it builds a metrica config from
 * the API key, activates the library and turns on automatic activity tracking.
 */
package com.valmezo.clashoforcs

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App : Application() {
    companion object {
        const val YANDEX_API_KEY = "YOUR_YANDEX_API_KEY"
    }

    override fun onCreate() {
        super.onCreate()
        initYandexMetrica()
    }

    private fun initYandexMetrica() {
        val config = YandexMetricaConfig.newConfigBuilder(YANDEX_API_KEY).build()
        YandexMetrica.activate(applicationContext, config)
        // Takes the Application itself, so the library can follow activity lifecycles across the
        // whole app.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
