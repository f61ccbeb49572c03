/*
 * Static about screen with a Back button that finishes the activity and a native express ad that
 * starts muted. Its video callbacks and ad listener only write to the debug log under the MYLOG
 * tag, so they do not change what the screen shows.
 */
package com.velvoria.oneshotmc.ui

import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.velvoria.oneshotmc.R

class AboutModActivity : AppCompatActivity() {
    private lateinit var mAdView: NativeExpressAdView
    private lateinit var mVideoController: VideoController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }
        mAdView = findViewById(R.id.adView)

        mAdView.setVideoOptions(VideoOptions.Builder().setStartMuted(true).build());
        // The controller is taken from the view before loadAd, so the listener below can ask
        // whether the loaded ad carries video.
        mVideoController = mAdView.videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        }
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        })

        // A default request with no targeting; the ad loads asynchronously and reports to the
        // listener set above.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

    }
}
