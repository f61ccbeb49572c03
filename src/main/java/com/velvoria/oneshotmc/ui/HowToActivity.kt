/*
 * Runs the how-to screen, whose next button leads to DownloadActivity, whose back button finishes
 * the activity and whose about button opens AboutModActivity. onCreate calls initAds first, so the
 * interstitial exists before any click can read it. initAds also loads a muted native express ad
 * view that only logs what it receives. When usingAds is set, a click on next goes through
 * showNextScreen. If the interstitial is ready, it is shown at once. If not, a loading overlay and
 * a three-second progress animation run while a new interstitial loads, and then a Timer moves on
 * to the next screen.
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

class HowToActivity : AppCompatActivity() {

    private lateinit var next: Button
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    /**
     * Created and first loaded in initAds, loaded again in the fallback branch of showNextScreen,
     * and checked in both branches there.
     */
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var circularProgressBar: CircularProgressBar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_howto)
        initAds()

        next = findViewById(R.id.next2)
        next.setOnClickListener {
            // With usingAds false, the next button skips the overlay and the interstitial and
            // opens DownloadActivity directly.
            if (usingAds) {
                showNextScreen()
            } else {
                val intent = Intent(this, DownloadActivity::class.java)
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
        // The controller is kept in a field because the ad listener below asks it, after loading,
        // whether the ad carries video.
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
        // In the ready case, the next screen is started first, the interstitial is shown after it,
        // and the overlay is hidden straight away.
        if (mInterstitialAd.isLoaded) {
            val intent = Intent(this, DownloadActivity::class.java)
            startActivity(intent)
            mInterstitialAd.show()
            loading.visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            circularProgressBar = findViewById(R.id.cp)
            circularProgressBar.progressBarWidth = 20f
            circularProgressBar.backgroundProgressBarWidth = 10f
            // The 3000 ms animation matches the 3000 ms timer delay below, so the bar reaches 100
            // just as the timer moves on.
            circularProgressBar.setProgressWithAnimation(100f, 3000)
            val timer = Timer()
            // After the progress animation, move on and show the interstitial if it has loaded by then
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the Timer's background thread, so starting the
                    // activity and touching views are posted to the UI thread.
                    this@HowToActivity.runOnUiThread(java.lang.Runnable {
                        val intent = Intent(this@HowToActivity, DownloadActivity::class.java)
                        startActivity(intent)
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()

                        }
                        loading.visibility = View.GONE
                        // Resets the bar so the next fallback animates from 0 to 100 again.
                        circularProgressBar.setProgress(0f)
                    })
                }
            }, 3000)

            // Starts a new interstitial load right after the timer is scheduled, giving it about 3
            // seconds to finish before the isLoaded check in the timer.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

}
