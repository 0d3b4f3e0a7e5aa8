package helium314.keyboard.qatt.compose

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches one font file over HTTP. Uses java.net only, no Android API, so it also runs on a plain
 * JVM.
 */
class FontDownloader {
    /** The outcome of [download]. */
    sealed class Result {
        /** dest was replaced; [etag] is the response's ETag, null if it had none. */
        class Downloaded(val etag: String?) : Result()
        /** The server answered 304: the installed version is the current one. */
        object Current : Result()
        /** Nothing was replaced; [reason] is shown to the user. */
        class Failed(val reason: String) : Result()
    }

    /**
     * GETs [url] into a ".part" file beside [dest]; sends If-None-Match when [etag] is not null.
     * [progress] gets bytes done and the total, which is not positive when the length is unknown.
     * dest is replaced only by a complete transfer that passes the checks FontStore applies to an
     * import; otherwise the part file is deleted and dest stays as it was.
     */
    fun download(url: String, dest: File, etag: String?, progress: (done: Long, total: Long) -> Unit): Result {
        val part = File(dest.parentFile, dest.name + ".part")
        var conn: HttpURLConnection? = null
        return try {
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                if (etag != null) setRequestProperty("If-None-Match", etag)
            }
            val code = conn.responseCode
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) return Result.Current
            if (code !in 200..299) return Result.Failed("HTTP $code")
            val total = conn.contentLengthLong
            dest.parentFile?.mkdirs()
            var done = 0L
            conn.inputStream.use { input ->
                part.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        progress(done, total)
                    }
                }
            }
            // If fewer than four bytes came, the rest stay zero and the header check fails.
            val header = ByteArray(4).also { h -> part.inputStream().use { it.read(h) } }
            when {
                total > 0 && done != total -> Result.Failed("incomplete: $done of $total bytes")
                done < FontStore.MIN_FONT_BYTES -> Result.Failed("too small: $done bytes")
                !FontFile.looksLikeFont(header) -> Result.Failed("not a font file")
                // rename(2) replaces dest in one step; where it cannot, dest is deleted first.
                part.renameTo(dest) || (dest.delete() && part.renameTo(dest)) -> Result.Downloaded(conn.getHeaderField("ETag"))
                else -> Result.Failed("cannot replace ${dest.name}")
            }
        } catch (e: IOException) {
            Result.Failed(e.message ?: e.toString())
        } finally {
            // After a rename there is no part file left; after any failure this removes it.
            part.delete()
            conn?.disconnect()
        }
    }

    companion object {
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 30_000

        /** The base address: system property `qatt.fonts.base`, e.g. to point at this machine. */
        val base: String get() = System.getProperty("qatt.fonts.base") ?: "https://downloads.vendor.example/fonts/"

        fun urlOf(font: ComposeFont): String = base + font.downloadName
    }
}
