/*
 * Application subclass that activates the AppMetrica SDK once per process, using the key from
 * resources, and turns on automatic activity tracking.
 */
package com.velvoria.oneshotmc

import android.app.Application

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class AppMetricaYandex() : Application(){
    override fun onCreate() {
        super.onCreate()
        val configBuilder: YandexMetricaConfig.Builder = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_api_key))
        YandexMetrica.activate(applicationContext, configBuilder.build())
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
