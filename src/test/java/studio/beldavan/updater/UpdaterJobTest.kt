package studio.beldavan.updater

import android.app.Activity
import android.app.ApplicationPackageManager
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The update job as a host app runs it, against stubs/UpdateServer.java on 127.0.0.1:443, which the
 * test JVM knows as downloads.vendor.example (surefire argLine: hosts file and trust store).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UpdaterJobTest.ArchiveProbe::class])
class UpdaterJobTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: Process

    /** Notes the job's state and the parsed archive when validate asks for the archive's package info. */
    @Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
    class ArchiveProbe : ShadowApplicationPackageManager() {
        @Implementation override fun getPackageArchiveInfo(path: String, flags: Int): PackageInfo? =
            super.getPackageArchiveInfo(path, flags).also { seen += Download.current.state to it }
        companion object { val seen = mutableListOf<Pair<String, PackageInfo?>>() }
    }

    @Before fun startStandIn() {
        ArchiveProbe.seen.clear()
        // The served APK: this app's own resource package as aapt made it (a real, small archive).
        val apks = tmp.newFolder("apks")
        File("target/android/resources.ap_").copyTo(File(apks, "app.apk"))
        val keys = File(System.getProperty("javax.net.ssl.trustStore")).parentFile
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/UpdateServer.java",
            File(keys, "server.p12").path, "changeit", apks.path, "1.2.3", "5", "443")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        assertEquals("listening on 443", server.inputStream.bufferedReader().readLine())
    }

    @After fun stopStandIn() { server.destroy(); server.waitFor() }

    /** Waits for the updater's background thread, then runs what it posted to the main thread. */
    private fun settle() {
        Updater.IO.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun checkOffersTheReleaseAndUpdateActivityDownloadsVerifiesAndValidates() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CamilleUpdater.checkNow(host)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Checking for updates…", ShadowToast.getTextOfLatestToast())
        settle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Version 1.2.3 is available.", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, intent.component?.className)
        assertEquals(5L, intent.getLongExtra("code", 0))

        // The single background thread is held, so the screen opens on the download.
        val hold = CountDownLatch(1)
        Updater.IO.execute { hold.await() }
        val screen = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        val content = (screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        val status = content.getChildAt(1) as TextView
        assertEquals("Downloading… 0 %", status.text.toString())
        hold.countDown()
        settle()

        // Downloaded in full and its size and SHA-256 checked: validate ran in the verifying state.
        assertEquals(100, (content.getChildAt(2) as ProgressBar).progress)
        assertEquals(listOf("verifying" to null), ArchiveProbe.seen)
        // validate cannot pass here: asked for signing certificates, the package manager parses no
        // unsigned archive (null above), and Robolectric's installed app has no signers either. So
        // the job ends failed, and its files are gone.
        assertEquals("failed", Download.current.state)
        assertEquals("The download failed", status.text.toString())
        assertEquals("Retry", (content.getChildAt(3) as TextView).text.toString())
        assertFalse(File(screen.cacheDir, "camille-updater/update.part").exists())
    }
}
