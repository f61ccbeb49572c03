/*
 * Checks the download screen against Robolectric's shadows. A tap on the download button either
 * asks for both storage permissions or, once they are held, writes the raw add-on resource into
 * the public Downloads folder. The save is confirmed by a toast, a media-scanner path and one
 * completed entry in DownloadManager. JUnit builds a fresh test instance for each test, so every
 * test gets its own activity from the field initialisers. Permission results are granted on the
 * shadow application and then fed to the activity by hand.
 */
package com.velvoria.oneshotmc.ui

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.widget.Button
import com.velvoria.oneshotmc.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The download screen: the add-on file handed to Downloads, and the rate button. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * Order matters: the requested permissions are compared element by element, write permission
     * first.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Built through setup(), so the activity is created, started and resumed before any test taps
     * a button.
     */
    private val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
    /**
     * The expected target path, named by R.string.fileName, so renaming that resource moves the
     * expected path too.
     */
    private val file = File(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
        activity.getString(R.string.fileName)
    )

    private fun tapDownload() = activity.findViewById<Button>(R.id.download_button).performClick()

    @Test
    fun asksForStorageAndOnceGrantedSavesTheFile() {
        // With no permission granted, the tap must only request them, with code 123, and write
        // nothing yet.
        tapDownload()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertArrayEquals(permissions, request.requestedPermissions)
        assertFalse(file.exists())

        // Granting on the shadow makes later permission checks pass; the test then delivers the
        // result callback itself, with request code 123 and two grants.
        shadowOf(activity.application).grantPermissions(*permissions)
        activity.onRequestPermissionsResult(123, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        // The saved file must match the packaged raw resource byte for byte.
        val raw = activity.resources.openRawResource(R.raw.guns).use { it.readBytes() }
        assertArrayEquals(raw, file.readBytes())
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertTrue(file.toString() in ShadowMediaScannerConnection.getSavedPaths())
        // Exactly one completed download is expected, and its length must equal the raw resource's
        // size in bytes.
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.completedDownloadsCount)
        val listed = downloads.getCompletedDownload(0)
        assertEquals(file.toString(), listed.path)
        assertEquals(raw.size.toLong(), listed.length)
    }

    @Test
    fun savesAtOnceWhenAlreadyGranted() {
        // Granted before the tap, so no request may be made and the file must exist straight after
        // the click.
        shadowOf(activity.application).grantPermissions(*permissions)
        tapDownload()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(file.exists())
    }

    @Test
    fun deniedOrCancelledRequestWritesNothing() {
        tapDownload()
        // Two results are fed in: all denied, then empty as when the dialog is cancelled; neither
        // may write the file or show a toast.
        activity.onRequestPermissionsResult(123, permissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(123, permissions, intArrayOf())
        assertFalse(file.exists())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateOpensTheStoreAppOrElseItsWebPage() {
        val rate = activity.findViewById<Button>(R.id.rate_button)
        // Robolectric by default lets any intent start, so this first click records the market
        // link.
        rate.performClick()
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.velvoria.oneshotmc", market.dataString)

        // No store app: only a browser takes the web page.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velvoria.oneshotmc"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, browser)
        // With checks on, starting an intent that no registered activity resolves throws
        // ActivityNotFoundException; the market link has no resolver, so the test expects the web
        // page that the browser entry resolves.
        shadowOf(activity.application).checkActivities(true)
        rate.performClick()
        assertEquals(web.dataString, shadowOf(activity).nextStartedActivity.dataString)
    }
}
