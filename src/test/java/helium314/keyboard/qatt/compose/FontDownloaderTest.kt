/*
 * Runs FontDownloader against a separate Java font server on the loopback address, which serves
 * files generated here from a class-wide temporary folder. Each test downloads into its own folder
 * and checks the result type, the destination's bytes and that no ".part" file is left. A failed
 * download must leave the old destination as it was. The companion starts the server, reads its
 * port from the first output line and sets "qatt.fonts.base", which the first test relies on for
 * urlOf.
 */
package helium314.keyboard.qatt.compose

import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.net.ServerSocket
import java.util.Random

/**
 * FontDownloader against stubs/FontServer.java, run as a separate process on 127.0.0.1. Needs no
 * Android; the served fonts are made here, so no font of this machine is used.
 */
class FontDownloaderTest {
    @get:Rule val tmp = TemporaryFolder()

    private val old = "old font".toByteArray()
    private fun oldDest() = File(tmp.root, "migoi.ttf").apply { writeBytes(old) }
    /**
     * Downloads base + name with the given ETag and ignores progress.
     */
    private fun download(name: String, dest: File, etag: String? = null) =
        FontDownloader().download(base + name, dest, etag) { _, _ -> }
    /**
     * A failure must keep the old bytes and leave no name + ".part" file beside dest.
     */
    private fun assertKept(dest: File, result: FontDownloader.Result) {
        assertTrue(result is FontDownloader.Result.Failed)
        assertArrayEquals(old, dest.readBytes())
        assertFalse(File(dest.parentFile, dest.name + ".part").exists())
    }

    @Test fun downloadsThenAnswersCurrentForTheSameEtag() {
        val dest = File(tmp.root, "fonts/migoi.ttf")
        val seen = mutableListOf<Pair<Long, Long>>()
        // dest lies in a fonts subfolder that does not exist yet; progress pairs are collected as
        // (done, total).
        val first = FontDownloader().download(FontDownloader.urlOf(ComposeFont.MIGOI), dest, null) { d, t -> seen += d to t }
        assertTrue(first is FontDownloader.Result.Downloaded)
        val etag = (first as FontDownloader.Result.Downloaded).etag
        assertNotNull(etag)
        assertArrayEquals(font, dest.readBytes())
        // The last progress report has done equal to total, both the font's size.
        assertEquals(font.size.toLong() to font.size.toLong(), seen.last())
        assertFalse(File(dest.parentFile, "migoi.ttf.part").exists())

        val modified = dest.lastModified()
        // With the ETag from the first download, the result is the single Current object, and the
        // file's bytes and time stay as they were.
        assertSame(FontDownloader.Result.Current, download("migoi.ttf", dest, etag))
        assertArrayEquals(font, dest.readBytes())
        assertEquals(modified, dest.lastModified())
        // A stale ETag downloads again.
        assertTrue(download("migoi.ttf", dest, "\"stale\"") is FontDownloader.Result.Downloaded)
    }

    @Test fun tooSmallOrNotAFontKeepsTheOldDest() {
        val dest = oldDest()
        // small.ttf is the first 5,000 bytes of the font; notfont.ttf is the font with its first
        // four bytes replaced.
        assertKept(dest, download("small.ttf", dest))
        assertKept(dest, download("notfont.ttf", dest))
    }

    @Test fun missingFileKeepsTheOldDest() {
        val dest = oldDest()
        val result = download("absent.ttf", dest)
        assertKept(dest, result)
        // The failure reason carries the HTTP status.
        assertTrue((result as FontDownloader.Result.Failed).reason.contains("404"))
        // An encoded "../" in the name must not reach secret.ttf above the served folder.
        assertKept(dest, download("..%2Fsecret.ttf", dest))
    }

    @Test fun goneServerFails() {
        // A port taken from a socket that is already closed, so nothing answers there.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        val dest = oldDest()
        assertKept(dest, FontDownloader().download("http://127.0.0.1:$port/fonts/migoi.ttf", dest, null) { _, _ -> })
    }

    companion object {
        @ClassRule @JvmField val served = TemporaryFolder()
        private lateinit var server: Process
        private lateinit var base: String
        /** TrueType header, then bytes up to 1.2 MB. */
        private val font = byteArrayOf(0, 1, 0, 0) + ByteArray(1_200_000 - 4).also { Random(7).nextBytes(it) }

        @BeforeClass @JvmStatic fun startServer() {
            // A valid font outside the served folder, which a path traversal would reach.
            File(served.root, "secret.ttf").writeBytes(font)
            val www = served.newFolder("www")
            File(www, "migoi.ttf").writeBytes(font)
            File(www, "small.ttf").writeBytes(font.copyOf(5_000))
            // Same length as the font, differing only in its first four bytes.
            File(www, "notfont.ttf").writeBytes("PK\u0003\u0004".toByteArray() + font.copyOfRange(4, font.size))
            val stub = File(System.getProperty("user.dir"), "stubs/FontServer.java").path
            server = ProcessBuilder("java", stub, www.path, "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            val line = server.inputStream.bufferedReader().readLine()
            val port = line?.removePrefix("listening on ")?.trim()?.toIntOrNull()
                ?: error("stub server did not start: $line")
            base = "http://127.0.0.1:$port/fonts/"
            // Set before any test runs so that FontDownloader.urlOf builds URLs on this server.
            System.setProperty("qatt.fonts.base", base)
        }

        @AfterClass @JvmStatic fun stopServer() {
            System.clearProperty("qatt.fonts.base")
            // The guard covers a startServer that failed before the process existed; waitFor waits
            // for the process to end.
            if (::server.isInitialized) server.destroy().also { server.waitFor() }
        }
    }
}
