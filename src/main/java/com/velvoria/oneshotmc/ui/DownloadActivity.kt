/*
 * Screen that saves a file bundled in the app's raw resources into the public Downloads folder and
 * registers it with the system. When ads are enabled and no reward has been earned yet, a download
 * click first runs a rewarded ad. The flow then goes to checkPermissionForReadExternalStorage,
 * which either calls download directly or asks for storage permissions and lets
 * onRequestPermissionsResult call it. initAds loads both the native express ad and the rewarded ad
 * when the screen is created. Other buttons rate the app in the store, go back, or open
 * AboutModActivity.
 */
package com.velvoria.oneshotmc.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.velvoria.oneshotmc.R
import com.velvoria.oneshotmc.usingAds

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadActivity : AppCompatActivity() {

    /**
     * Set only by onUserEarnedReward; once true, later download clicks skip the ad for the
     * lifetime of this activity instance.
     */
    var rewarded = false
    private var isDownloaded = false
    private lateinit var download:Button
    private lateinit var rate:Button
    private lateinit var mAdView : NativeExpressAdView
    private lateinit var mVideoController: VideoController
    private lateinit var mRewardedAd: RewardedAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        // initAds looks up its view, so it has to run after setContentView.
        initAds()

        download = findViewById(R.id.download_button)
        rate = findViewById(R.id.rate_button)


        download.setOnClickListener{
            // With usingAds false, every click takes the else branch and goes straight to the
            // permission check.
            if (usingAds && !rewarded) {
                // Show the rewarded ad first; the download starts once the reward is earned
                val adCallback = object : RewardedAdCallback() {
                    // Closing the ad without earning the reward leaves rewarded false, so nothing
                    // is saved and the next click takes the ad path again.
                    override fun onRewardedAdClosed() {
                        if (rewarded) {
                            checkPermissionForReadExternalStorage()
                        }
                    }

                    override fun onUserEarnedReward(reward: RewardItem) {
                        rewarded = true
                    }

                    // A failure to show does not block the user: the file is saved as if the
                    // reward had been earned, though rewarded stays false.
                    override fun onRewardedAdFailedToShow(errorCode: Int) {
                        checkPermissionForReadExternalStorage()
                    }

                    override fun onRewardedAdOpened() {}
                }
                mRewardedAd.show(this, adCallback)
            } else {
                checkPermissionForReadExternalStorage()
            }

        }

        rate.setOnClickListener {
            rate()
        }

        findViewById<Button>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.about).setOnClickListener {
            startActivity(
                Intent(this, AboutModActivity::class.java)
            )
        }

        }

    private fun initAds() {
        mAdView = findViewById(R.id.adView)

        mAdView.setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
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
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The rewarded ad is requested once, at creation; its load callbacks record nothing.
        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {}
            override fun onRewardedAdFailedToLoad(errorCode: Int) {}
        }
        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)

    }

    fun checkPermissionForReadExternalStorage() {
        // Below API 23, storage permissions are granted at install time, so the file is written
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readResult = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writeResult = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Both read and write must be granted; if either is missing, both are requested
            // together under request code 123.
            if (writeResult != PackageManager.PERMISSION_GRANTED || readResult != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 123
                    )
                } else {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 123
                    )
                }
            } else {
                download()
            }
        } else {
            download()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // grantResults[0] is the write permission, listed first in the request. The read result is
        // not checked, and a denial ends the flow silently with no toast.
        if (requestCode == 123 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            download()
        }
    }



    private fun download(){
        // Writes to the shared public Downloads folder rather than app-private storage, which is
        // why the storage permissions are needed first.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

        val file = File(path, getString(R.string.fileName))

        // Any IOException shows a failure toast, and isDownloaded stays false.
        try {
            // mkdirs returns false without throwing when the folder already exists, so the copy
            // goes ahead either way.
            path.mkdirs()

            // use closes both streams, also when reading or writing throws.
            resources.openRawResource(R.raw.guns).use { inputStream ->
                FileOutputStream(file).use { fileOutputStream ->
                    val buffer = ByteArray(inputStream.available())
                    // The buffer sized by available() is filled by this single read and written
                    // out in one call.
                    inputStream.read(buffer)
                    fileOutputStream.write(buffer)
                }
            }

            // Scanning the new path makes it visible to media-based file browsers; the completion
            // callback is empty.
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null) { _, _ -> }

            val manager = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            // This adds the file to the system Downloads list with a completion notification and
            // the written file's length.
            manager.addCompletedDownload(getString(R.string.fileName), "Downloaded", true, getString(R.string.mimeType), file.toString(), file.length(), true)

            // Reached only if every step above succeeded without an IOException.
            Toast.makeText(applicationContext, R.string.saved, Toast.LENGTH_SHORT).show()
            isDownloaded = true
        } catch (e: IOException){
            Toast.makeText(applicationContext, R.string.not_saved, Toast.LENGTH_SHORT).show()
        }
    }

    private fun rate() {

        val appPackageName = packageName
        try {
            // Opens the store app through the market scheme. When no activity handles that, the
            // web page for the same package id is opened instead.
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
                ))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                ))
        }
    }



}
