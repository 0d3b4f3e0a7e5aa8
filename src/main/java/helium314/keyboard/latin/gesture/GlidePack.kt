/*
 * Installs a pinned gesture-typing native library and per-language model files into no-backup
 * storage, only on arm64 devices running API 26 or later. The pinned release is parsed once from a
 * bundled JSON asset. current treats the release as installed only when its directory exists and
 * the code and model values saved in shared preferences match. update builds everything in a
 * temporary stage directory: the library is copied from the installed keyboard package when a
 * matching entry exists, otherwise pulled from a downloaded XAPK, and each model is fetched and
 * XZ-decompressed. Every file must match its expected size and SHA-256 before the stage is renamed
 * into place, the preferences are committed and older glide directories are removed.
 */
package helium314.keyboard.latin.gesture

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import helium314.keyboard.latin.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipFile
import org.tukaani.xz.XZInputStream

object GlidePack {
    /**
     * fetch refuses any URL whose host is not in this set, and that includes every redirect
     * target.
     */
    private val hosts = setOf("d.apkpure.net", "data.winudf.com", "download.apkpure.net", "www.gstatic.com")
    @Volatile private var contract: GlideRelease? = null
    /**
     * Double-checked lazy initialisation: the volatile read is the fast path, and the synchronized
     * block ensures the asset is parsed only once.
     */
    private fun pinned(ctx: Context): GlideRelease = contract ?: synchronized(this) { contract ?: GlideCatalog.pinned(ctx.assets.open("google-glide.json").bufferedReader().use { it.readText() }, Build.VERSION.SDK_INT).also { contract = it } }

    val supportedDevice: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Process.is64Bit() && Build.SUPPORTED_64_BIT_ABIS.firstOrNull() == "arm64-v8a"
    fun current(ctx: Context): InstalledGlide? {
        if (!supportedDevice) return null
        val release = pinned(ctx)
        val root = File(ctx.noBackupFilesDir, "glide-${release.code}")
        val props = ctx.getSharedPreferences("google-glide", Context.MODE_PRIVATE)
        // All three conditions must hold, so a directory left without committed preferences, or
        // one for a different model version, reads as not installed.
        return root.takeIf { it.isDirectory && props.getInt("code", -1) == release.code && props.getLong("model", -1L) == release.modelVersion }?.let {
            InstalledGlide(it, release.version, release.code, release.modelVersion)
        }
    }
    fun needsDownloadAfterUpgrade(ctx: Context): Boolean {
        if (!supportedDevice) return false
        val props = ctx.getSharedPreferences("google-glide", Context.MODE_PRIVATE)
        // The directory under this fixed name also counts as an earlier install, even when no
        // preferences were saved.
        val legacy = File(ctx.noBackupFilesDir, "glide-18.4.1").isDirectory
        // True only when something was installed before but no longer matches the pinned release.
        return (props.contains("code") || legacy) && current(ctx) == null
    }
    fun installed(ctx: Context): Boolean = current(ctx) != null

    /**
     * Returns the number of bytes copied, and the output never receives more than limit bytes.
     */
    private fun copy(input: InputStream, output: OutputStream, limit: Long): Long {
        var total = 0L
        val buffer = ByteArray(1 shl 16)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            total += read
            // The check runs before the write: with limit 100 and two 65536-byte reads, the first
            // read already reaches 65536 > 100 and throws with nothing written.
            if (total > limit) throw IOException("Download exceeds size limit")
            output.write(buffer, 0, read)
        }
        return total
    }
    private fun store(input: InputStream, target: File, spec: GlideFile) {
        val digest = MessageDigest.getInstance("SHA-256")
        val size = FileOutputStream(target).use {
            // write-protect the file; the already open stream can still fill it
            check(target.setReadOnly())
            // The limit is the expected size, so an oversized stream fails here before any digest
            // comparison.
            copy(DigestInputStream(input, digest), it, spec.size)
        }
        // The bytes are rendered as lowercase two-digit hex so the result can be compared with
        // spec.sha256 as a string.
        val sum = digest.digest().joinToString("") { "%02x".format(it) }
        // require throws IllegalArgumentException, which installedLibrary catches and then moves
        // on to the next APK.
        require(size == spec.size && sum == spec.sha256) { "Incorrect ${target.name} digest" }
    }
    private fun <T> fetch(address: String, consume: (InputStream) -> T): T {
        var url = URL(address)
        // This allows at most six requests; each redirect uses one, so a sixth redirect ends the
        // loop with the exception below.
        repeat(6) {
            // The check runs on every hop, so a redirect cannot leave https, the host set, or add
            // credentials.
            require(url.protocol == "https" && url.host in hosts && url.userInfo == null)
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = 15000
                readTimeout = 45000
                // Redirects are followed by hand so that each target passes the check above.
                instanceFollowRedirects = false
                setRequestProperty("User-Agent", "Keyboard-Glide/1 Android")
            }
            try {
                when (val code = connection.responseCode) {
                    // consume reads the body while the connection is still open; finally
                    // disconnects after it returns.
                    HttpURLConnection.HTTP_OK -> return connection.inputStream.buffered().use(consume)
                    // Location is resolved against the current URL, so relative redirects work.
                    HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP,
                        HttpURLConnection.HTTP_SEE_OTHER, 307, 308 -> url = URL(url, connection.getHeaderField("Location") ?: error("Missing redirect"))
                    else -> throw IOException("HTTP $code from ${url.host}")
                }
            } finally { connection.disconnect() }
        }
        throw IOException("Too many redirects")
    }
    private fun downloadLibrary(ctx: Context, stage: File, release: GlideRelease) {
        val out = File(stage, "libintegrated_shared_object.so")
        // The library already shipped in the installed package is preferred; the download only
        // happens when none matches.
        if (installedLibrary(ctx, out, release.library)) return
        val xapk = File(stage, "gboard.xapk")
        fetch("https://d.apkpure.net/b/XAPK/com.google.android.inputmethod.latin?versionCode=${release.code}") { fileData ->
            xapk.outputStream().use {
                copy(fileData, it, 180_000_000L)
            }
        }
        val base = File(stage, "base.apk")
        ZipFile(xapk).use { xapkZip ->
            val basePackage = xapkZip.getEntry("com.google.android.inputmethod.latin.apk") ?: error("Missing Gboard base APK")
            xapkZip.getInputStream(basePackage).use { source -> base.outputStream().use { dest ->
                copy(source, dest, 150_000_000L)
            } }
        }
        ZipFile(base).use { split ->
            val native = requireNotNull(split.getEntry("lib/arm64-v8a/libintegrated_shared_object.so"))
            split.getInputStream(native).use { input -> store(input, out, release.library) }
        }
        // The intermediate archives are removed; check fails if either deletion fails.
        check(xapk.delete() && base.delete())
    }
    private fun installedLibrary(ctx: Context, out: File, spec: GlideFile): Boolean {
        val gboard = try { ctx.packageManager.getApplicationInfo("com.google.android.inputmethod.latin", 0) } catch (_: PackageManager.NameNotFoundException) { return false }
        // The base APK and every split are searched, since native libraries may sit in a split
        // APK.
        for (path in listOf(gboard.sourceDir) + (gboard.splitSourceDirs ?: emptyArray())) {
            try {
                ZipFile(path).use { apk ->
                    val native = apk.getEntry("lib/arm64-v8a/libintegrated_shared_object.so") ?: return@use
                    // Comparing sizes first avoids hashing an entry that cannot match.
                    if (native.size != spec.size) return@use
                    apk.getInputStream(native).use { input -> store(input, out, spec) }
                    return true
                }
            } catch (e: IOException) {
                // A partial or rejected output file is removed so a later store can create it
                // again.
                out.delete()
            } catch (e: IllegalArgumentException) {
                out.delete()
            }
        }
        return false
    }

    /**
     * Concurrent calls run one after another, so only one update works on the files at a time.
     */
    @Synchronized
    @Throws(IOException::class)
    fun update(ctx: Context, progress: (Int) -> Unit): Boolean {
        check(supportedDevice)
        progress(R.string.google_glide_checking)
        val release = pinned(ctx)
        // false means the pinned release is already in place and nothing was done.
        if (current(ctx) != null) return false
        // The stage lives under noBackupFilesDir, so the later renameTo moves it within the same
        // directory.
        val stage = Files.createTempDirectory(ctx.noBackupFilesDir.toPath(), "glide-update-").toFile()
        try {
            progress(R.string.google_glide_downloading)
            downloadLibrary(ctx, stage, release)
            release.models.forEach { (languageId, spec) ->
                progress(if (languageId == "en") R.string.google_glide_english else R.string.google_glide_french)
                fetch(requireNotNull(spec.url)) { fileInput ->
                    XZInputStream(fileInput, 81920).use { input ->
                        store(input, File(stage, "$languageId.dict"), spec)
                    }
                }
            }
            val target = File(ctx.noBackupFilesDir, "glide-${release.code}")
            // An existing target directory holds another model version's files and gives way to
            // the fresh stage.
            check((!target.isDirectory || target.deleteRecursively()) && stage.renameTo(target))
            val props = ctx.getSharedPreferences("google-glide", Context.MODE_PRIVATE)
            // Preferences are committed only after the directory is in place, so current never
            // sees the new code without its files.
            check(props.edit().putString("version", release.version).putInt("code", release.code)
                .putLong("model", release.modelVersion).commit())
            ctx.noBackupFilesDir.listFiles()?.filter {
                // The stage directory survives this filter, because its name is not glide-
                // followed by digits only.
                it != target && (it.name.matches(Regex("glide-[0-9]+")) || it.name == "glide-18.4.1")
            }?.forEach(File::deleteRecursively)
        } finally {
            // The stage is removed on every exit; after a successful rename nothing is left at
            // this path.
            stage.deleteRecursively()
        }
        return true
    }
}
