/*
 * Tests the glide pack. GlideCatalog.pinned parses a release description for an SDK level and
 * rejects one that does not match the device or has malformed file entries. PackDownload ends in
 * its error state on a host that is not arm64. GlidePack.update replaces the installed library
 * when the same release code arrives with a higher model version. The release JSON and the helpers
 * for its file entries are shared, and each case changes a fresh copy.
 */
package helium314.keyboard.latin.gesture

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import helium314.keyboard.latin.R
import helium314.keyboard.settings.preferences.DownloadState
import helium314.keyboard.settings.preferences.PackDownload
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVMRuntime
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class GlidePackTest {
    /**
     * 64 lowercase hex characters, the shape of a SHA-256 digest in hex.
     */
    private val hash = "0123456789abcdef".repeat(4)
    /**
     * A file entry holds a size, a sha256 and, only for downloadable files, a url.
     */
    private fun file(size: Long, url: String? = null) = JSONObject().put("size", size).put("sha256", hash).apply { url?.let { put("url", it) } }
    private val release = JSONObject().put("bridge", 1).put("abi", "arm64-v8a").put("minSdk", 26).put("version", "1.2")
        .put("code", 42).put("modelVersion", 7L).put("library", file(1000))
        .put("models", JSONObject().put("en", file(2000, "https://www.gstatic.com/en.xz")).put("fr", file(96_000_000, "https://www.gstatic.com/fr.xz")))
    /**
     * The round trip through toString gives a new JSONObject, so a change lambda never alters the
     * shared release.
     */
    private fun pinned(sdk: Int = 35, change: JSONObject.() -> Unit = {}) = GlideCatalog.pinned(JSONObject(release.toString()).apply(change).toString(), sdk)

    @Test fun pinnedReleaseNeedsBridgeAbiSdkAndSoundFiles() {
        // The library entry was built without a url, so its GlideFile has null there; fr at
        // exactly 96,000,000 bytes is accepted.
        assertEquals(GlideRelease("1.2", 42, 7L, GlideFile(1000, hash, null), mapOf(
            "en" to GlideFile(2000, hash, "https://www.gstatic.com/en.xz"), "fr" to GlideFile(96_000_000, hash, "https://www.gstatic.com/fr.xz"))), pinned(26))
        // Each change alone must make pinned throw IllegalArgumentException: bridge 2, another
        // ABI, minSdk 36 above the default SDK 35, a library size of 0, a model one byte over
        // 96,000,000, an uppercase hash, or a 63-character hash.
        for (bad in listOf<JSONObject.() -> Unit>(
            { put("bridge", 2) }, { put("abi", "x86_64") }, { put("minSdk", 36) },
            { put("library", file(0)) }, { getJSONObject("models").put("fr", file(96_000_001)) },
            { getJSONObject("library").put("sha256", hash.uppercase()) }, { getJSONObject("library").put("sha256", hash.drop(1)) },
        )) assertThrows(IllegalArgumentException::class.java) { pinned(change = bad) }
    }

    @Test fun packDownloadEndsInItsErrorStateOnThisMachine() {
        // The download runs in the background, so the loop polls the state every 20 ms for at most
        // 10 seconds until busy turns false.
        PackDownload.start(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 10_000
        while (PackDownload.state.value.busy && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(DownloadState(busy = false, message = R.string.google_glide_error), PackDownload.state.value)
        // GlidePack.update's check(supportedDevice) fails: this machine is no arm64 device.
        assertEquals(IllegalStateException::class.java, ShadowLog.getLogsForTag("GlideUpdate").single().throwable.javaClass)
    }

    @Test fun aRaisedModelVersionReplacesTheFilesOfTheSameRelease() {
        val ctx = RuntimeEnvironment.getApplication()
        // These two calls make the host look like a 64-bit arm64 device, so update gets past its
        // device check.
        ShadowVMRuntime.setIs64Bit(true)
        ShadowBuild.setSupported64BitAbis(arrayOf("arm64-v8a"))
        // The keyboard package ships the pinned library, so update copies it from there.
        val library = "library of model 8".toByteArray()
        val apk = File(ctx.cacheDir, "keyboard.apk")
        // The fake APK is a zip holding the library at its arm64 lib path, with "library of model
        // 8" as its bytes.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("lib/arm64-v8a/libintegrated_shared_object.so")); it.write(library) }
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.inputmethod.latin"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.inputmethod.latin"; sourceDir = apk.path }
        })
        // A lowercase hex digest, two digits per byte, matching the form pinned accepts.
        val sum = MessageDigest.getInstance("SHA-256").digest(library).joinToString("") { "%02x".format(it) }
        // contract is a static field, so set(null, …) replaces the release that GlidePack expects
        // with release 42, model 8 and no models.
        val contract = GlidePack::class.java.getDeclaredField("contract").apply { isAccessible = true }
        contract.set(null, GlideRelease("1.2", 42, 8L, GlideFile(library.size.toLong(), sum, null), emptyMap()))
        // Release 42 is installed with model 7.
        File(ctx.noBackupFilesDir, "glide-42").apply { mkdirs() }.resolve("libintegrated_shared_object.so").writeText("library of model 7")
        ctx.getSharedPreferences("google-glide", 0).edit().putInt("code", 42).putLong("model", 7L).commit()

        // Same code 42 but model 8 above 7, so update must replace the library; current then
        // points at the copy from the fake APK.
        assertTrue(GlidePack.update(ctx) {})
        assertEquals("library of model 8", GlidePack.current(ctx)!!.root.resolve("libintegrated_shared_object.so").readText())
        // Clears the field again so that later tests see no injected release.
        contract.set(null, null)
    }
}
