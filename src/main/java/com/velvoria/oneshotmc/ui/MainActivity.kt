/*
 * Runs the first screen, whose next button leads to HowToActivity, whose back button finishes the
 * activity and whose about button opens AboutModActivity. Its ad handling follows the same steps
 * as the how-to screen. initAds creates and loads an interstitial, plus a native express ad view
 * with muted video that only logs. When usingAds is set, next goes through showNextScreen. That
 * method shows the interstitial if it is ready. Otherwise it shows a loading overlay and a
 * three-second animation, requests another interstitial and then moves on from a Timer callback.
 */
package com.velvoria.oneshotmc.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.velvoria.oneshotmc.R
import com.velvoria.oneshotmc.usingAds
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.util.Timer
import java.util.TimerTask

class MainActivity : AppCompatActivity() {

    private lateinit var next: Button
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    /**
     * Must be assigned by initAds before showNextScreen runs, since lateinit access before that
     * throws.
     */
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var circularProgressBar: CircularProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Called before the click listeners are set, which guarantees mInterstitialAd and mAdView
        // are initialized by the time any button is pressed.
        initAds()

        next = findViewById(R.id.next1)
        next.setOnClickListener {
            // usingAds is a top-level flag. When false, next opens HowToActivity immediately, with
            // no overlay or ad.
            if (usingAds) {
                showNextScreen()
            } else {
                val intent = Intent(this, HowToActivity::class.java)
                startActivity(intent)
            }
        }

        val back: Button= findViewById(R.id.back)
        back.setOnClickListener{
            finish()
        }
        val about: Button = findViewById(R.id.about)
        about.setOnClickListener{
            val intent = Intent(this, AboutModActivity::class.java)
            startActivity(intent)
        }

    }

    private fun initAds() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.loadAd(AdRequest.Builder().build());

        mAdView = findViewById(R.id.adView)
        mAdView.setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
        // Kept as a field so onAdLoaded can call hasVideoContent on it.
        mVideoController = mAdView.getVideoController()
        mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        })

        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        })



        // Load an ad into the AdMob banner view.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    private fun showNextScreen() {
        val loading = findViewById<FrameLayout>(R.id.loadingLayout)
        loading.visibility = View.VISIBLE

        // With a loaded ad, the intent is started before show is called and the overlay is hidden
        // at once.
        if (mInterstitialAd.isLoaded) {
            val intent = Intent(this, HowToActivity::class.java)
            startActivity(intent)
            mInterstitialAd.show()
            loading.visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            circularProgressBar = findViewById(R.id.cp)
            circularProgressBar.setProgressBarWidth(20f);
            circularProgressBar.setBackgroundProgressBarWidth(10f);
            // Progress rises to 100 over 3000 ms, the same delay the timer waits before
            // continuing.
            circularProgressBar.setProgressWithAnimation(100f, 3000)
            val timer = Timer()
            // After the progress animation, move on and show the interstitial if it has loaded by then
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // The timer fires on a background thread, so the intent and view updates go
                    // through runOnUiThread.
                    this@MainActivity.runOnUiThread(java.lang.Runnable {
                        val intent = Intent(this@MainActivity, HowToActivity::class.java)
                        startActivity(intent)
                        // Only shows the ad if the reload started below has completed within the 3
                        // seconds; otherwise the user just moves on.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()

                        }
                        loading.visibility = View.GONE
                        // Clears the bar so a later fallback starts its animation from zero.
                        circularProgressBar.setProgress(0f)
                    })
                }
            }, 3000)

            // Reloads the interstitial right after scheduling the timer, since the earlier load
            // had not finished.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

}
