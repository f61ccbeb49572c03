package com.velvoria.oneshotmc

import android.app.Activity
import android.content.Intent
import android.view.View
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.velvoria.oneshotmc.ui.MainActivity
import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** The app as a phone starts it: the manifest's Application class, then its launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsThroughTheSplashToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppMetricaYandex)
        // Activated: reporting is refused before activate() has run.
        YandexMetrica.reportEvent("start")

        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<Activity>
        val splash = Robolectric.buildActivity(activityClass, launcher).setup().get()
        assertTrue(splash is SplashActivity)
        assertEquals(View.VISIBLE, splash.findViewById<CircularProgressBar>(R.id.cp).visibility)

        // The splash's timer runs on real time.
        Thread.sleep(3_800)
        ShadowLooper.idleMainLooper()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // Activity tracking is turned on through the SDK's own worker, by now done.
        val callbacks = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.any { it.javaClass.name.startsWith("com.yandex.metrica") })
    }
}
