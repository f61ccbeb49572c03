/*
 * Splash screen that animates a circular progress bar and then hands over to MainActivity. With
 * usingAds false it waits a fixed 3.5 seconds. Otherwise it loads an interstitial and moves on
 * when the ad loads, or 15 seconds after a failed load. Every path ends in startMainActivity,
 * which also finishes the splash so that Back does not return to it.
 */
package com.velvoria.oneshotmc

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.velvoria.oneshotmc.ui.MainActivity
import com.mikhaellopez.circularprogressbar.CircularProgressBar

import java.util.Timer
import java.util.TimerTask

class SplashActivity : AppCompatActivity() {
    private lateinit var circularProgressBar: CircularProgressBar
    var mInterstitialSplash : InterstitialAd? = InterstitialAd(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.setProgressBarWidth(20f)
        circularProgressBar.setBackgroundProgressBarWidth(10f)
        // The bar takes 10,000 ms to fill, longer than the 3.5 s timer, so without ads the screen
        // closes before the bar completes.
        circularProgressBar.setProgressWithAnimation(100f, 10_000)

        if (usingAds){
            loadInter()
        } else {
            // Timer runs its task on a background thread, so the switch to MainActivity is posted
            // back with runOnUiThread.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            startMainActivity()
                        }
                    })
                }
            }, 3500)
        }

    }
    fun startMainActivity(){
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()

    }

    private fun loadInter() {
        MobileAds.initialize(this)
        mInterstitialSplash = null
        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash?.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialSplash?.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mInterstitialSplash!!.isLoaded) {
                    startMainActivity()
                    mInterstitialSplash?.show()
                } else {
                    startMainActivity()
                }
            }

            // A failed load is not retried. After 15,000 ms the same isLoaded check runs, and with
            // no ad loaded it simply opens MainActivity.
            override fun onAdFailedToLoad(errorCode : Int) {
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                if (mInterstitialSplash!!.isLoaded) {
                                    startMainActivity()
                                    mInterstitialSplash?.show()
                                } else {
                                    startMainActivity()
                                }
                            }
                        })
                    }
                }, 15_000)
            }
        }
        mInterstitialSplash?.loadAd(AdRequest.Builder().build())
    }
}
