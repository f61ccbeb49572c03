/*
 * Drives each screen's buttons in Robolectric. Every listed button must start the given screen,
 * and the back button must start nothing and finish the current one. Each test names one screen
 * and its button-to-screen pairs; the about screen is checked for back alone.
 */
package com.velvoria.oneshotmc.ui

import android.app.Activity
import android.widget.Button
import com.velvoria.oneshotmc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Main, how-to, download and about screens: each button opens its screen, or closes this one. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Returns the class name of the activity the click started, or null when none was started;
     * nextStartedActivity removes the intent it returns, so each tap sees only its own start.
     */
    private fun tap(activity: Activity, id: Int): String? {
        activity.findViewById<Button>(id).performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    private fun assertButtons(screen: Class<out Activity>, vararg opens: Pair<Int, Class<out Activity>>) {
        val activity = Robolectric.buildActivity(screen).setup().get()
        // Pairs are checked in the order given, all on the same activity instance.
        for ((button, next) in opens) assertEquals(next.name, tap(activity, button))
        // Back comes last, since it finishes the activity.
        assertEquals(null, tap(activity, R.id.back))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun mainScreen() = assertButtons(
        MainActivity::class.java, R.id.next1 to HowToActivity::class.java, R.id.about to AboutModActivity::class.java
    )

    @Test
    fun howToScreen() = assertButtons(
        HowToActivity::class.java, R.id.next2 to DownloadActivity::class.java, R.id.about to AboutModActivity::class.java
    )

    @Test
    fun downloadScreen() = assertButtons(DownloadActivity::class.java, R.id.about to AboutModActivity::class.java)

    @Test
    fun aboutScreen() = assertButtons(AboutModActivity::class.java)
}
