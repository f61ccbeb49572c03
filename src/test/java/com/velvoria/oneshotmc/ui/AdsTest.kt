package com.velvoria.oneshotmc.ui

import android.app.Activity
import com.google.android.gms.ads.NativeExpressAdView
import com.velvoria.oneshotmc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The real ads SDK: each screen's banner asks for an ad as the screen opens. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private fun <T : Activity> open(screen: Class<T>): T {
        val activity = Robolectric.buildActivity(screen).setup().get()
        val banner = activity.findViewById<NativeExpressAdView>(R.id.adView)
        assertEquals(activity.getString(R.string.ad_id_banner), banner.adUnitId)
        assertTrue(screen.simpleName, banner.isLoading)
        return activity
    }

    @Test
    fun everyScreenLoadsItsBanner() {
        // The interstitial for the next screen loads beside the banner.
        assertTrue(open(MainActivity::class.java).mInterstitialAd.isLoading)
        assertTrue(open(HowToActivity::class.java).mInterstitialAd.isLoading)
        open(DownloadActivity::class.java)
        open(AboutModActivity::class.java)
    }
}
