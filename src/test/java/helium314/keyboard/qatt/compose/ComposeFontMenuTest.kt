/*
 * Drives the compose panel's settings menu in a started keyboard and checks font updates and
 * imports end to end. A class rule holds a temporary folder that a separate Java font server
 * serves; the server gets a real 4 MB font, and the update tests point downloads at it through the
 * "qatt.fonts.base" system property. Helpers open the menu, click rows by id through the shadow
 * popup menu, and poll for toasts while idling the main looper, because the download finishes off
 * the main thread. The tests check the stored font bytes, the "qatt_compose_font" preference and
 * the toast text.
 */
package helium314.keyboard.qatt.compose

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import helium314.keyboard.latin.ImeHarness
import helium314.keyboard.latin.R
import helium314.keyboard.latin.utils.ToolbarKey
import helium314.keyboard.latin.utils.prefs
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

/**
 * The compose settings menu's font rows in the started keyboard: "update font" against
 * stubs/FontServer.java (a separate process) and "import a font" through FontImportActivity.
 */
@RunWith(RobolectricTestRunner::class)
class ComposeFontMenuTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The started keyboard, with the first-run setup done. */
    private fun started() = ImeHarness().also { it.ime.prefs().edit().putBoolean("qatt_compose_setup_done", true).commit() }

    /** Opens the compose panel if it is closed and taps the panel's settings button. */
    private fun openMenu(h: ImeHarness = started()) = h.also {
        // The panel is the first child of the keyboard frame, looked up again on each call because
        // openMenu can run twice on the same harness.
        val panel = h.view.findViewById<ViewGroup>(R.id.main_keyboard_frame)!!.getChildAt(0)
        // If the panel is already shown, the helper goes straight to the settings button without
        // touching the toolbar key.
        if (panel.visibility != View.VISIBLE) h.toolbar(ToolbarKey.COMPOSE)
        val found = ArrayList<View>()
        // The settings button is matched by content description; single() fails the test unless
        // exactly one view carries it.
        panel.findViewsWithText(found, app.getString(R.string.compose_settings), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
    }

    /** Clicks the row with [id] of the menu shown last, through the menu's own click path. */
    private fun click(id: Int) = assertTrue(ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0))

    /** Lets the background download finish and its result reach the main looper; returns the new toast. */
    private fun awaitToast(shownBefore: Int): String {
        // 30 seconds is enough for a 4 MB download from the local server; past it the loop fails
        // with "no result toast".
        val end = System.currentTimeMillis() + 30_000
        // Waits until the toast count exceeds shownBefore, so the caller passes how many toasts
        // were already shown, for example 1 after the first update's toast.
        while (ShadowToast.shownToastCount() <= shownBefore) {
            assertTrue("no result toast", System.currentTimeMillis() < end)
            Thread.sleep(20)
            // Idling runs the callbacks posted to the main looper, where the download's result
            // arrives.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test fun updateFontDownloadsAndActivatesThenReportsCurrent() {
        // The property has to be set before the click so that the update fetches from the local
        // server.
        System.setProperty("qatt.fonts.base", base)
        val h = openMenu()
        click(22)
        assertEquals(app.getString(R.string.compose_font_installed), awaitToast(0))
        // FontStore.imported gives the stored Pen file, which is non-null here, and its bytes must
        // equal the served font.
        assertArrayEquals(font, FontStore.imported(h.ime, ComposeFont.PEN)!!.readBytes())
        assertEquals(ComposeFont.PEN.name, h.ime.prefs().getString("qatt_compose_font", null))

        openMenu(h)
        click(22)
        // The second update finds the font already stored and reports it as current; this is the
        // second toast of the test, hence shownBefore 1.
        assertEquals(app.getString(R.string.compose_font_current, ComposeFont.PEN.label), awaitToast(1))
    }

    @Test fun importScreenStoresAPickedFontAndRefusesATextFile() {
        val h = openMenu()
        click(24)
        // The import row starts FontImportActivity; the test reads that intent and replays it into
        // activities it builds itself.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(FontImportActivity::class.java.name, started.component!!.className)

        fun pick(file: File): Activity {
            // Each pick builds a fresh activity from the same intent, because the previous one has
            // finished.
            val screen = Robolectric.buildActivity(FontImportActivity::class.java, started).setup().get()
            val asked = shadowOf(screen).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.action)
            // Answers the open-document request with a file URI, the way a picker returns a chosen
            // file.
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            assertTrue(screen.isFinishing)
            return screen
        }

        // Picks the served font file directly from the class's temporary folder.
        pick(File(served.root, "www/qatt-pen.ttf"))
        assertArrayEquals(font, FontStore.file(h.ime, ComposeFont.PEN).readBytes())
        assertEquals(ComposeFont.PEN.name, h.ime.prefs().getString("qatt_compose_font", null))
        assertEquals(app.getString(R.string.compose_font_installed), ShadowToast.getTextOfLatestToast())

        // About 1.1 MB of text, so size alone does not set it apart from a font.
        pick(served.newFile("notes.txt").apply { writeText("not a font\n".repeat(100_000)) })
        assertEquals(app.getString(R.string.compose_font_invalid), ShadowToast.getTextOfLatestToast())
        // The refused file leaves the font imported before it in place.
        assertArrayEquals(font, FontStore.file(h.ime, ComposeFont.PEN).readBytes())
    }

    @Test fun oneUpdateAtATimeAndAFailedOneKeepsTheOldFont() {
        // Binding port 0 and closing the socket at once yields a free loopback port with nothing
        // listening, so the update fails on connecting.
        val port = ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("qatt.fonts.base", "http://127.0.0.1:$port/fonts/")
        val h = started()
        // A Pen font is stored first and its modification time recorded, to show that a failed
        // update changes neither its bytes nor its time.
        val old = FontStore.file(h.ime, ComposeFont.PEN).apply { parentFile!!.mkdirs(); writeBytes(font) }
        val stamp = old.lastModified()
        openMenu(h)
        click(22)
        openMenu(h)
        click(22)
        // The second click lands while the first update is still running, so it is answered at
        // once with the busy toast.
        assertEquals(app.getString(R.string.compose_font_busy), ShadowToast.getTextOfLatestToast())
        // The busy toast is toast 1, so this waits for the next one; formatting the failure string
        // with an empty reason yields its prefix, which matches whatever reason follows.
        assertTrue(awaitToast(1).startsWith(app.getString(R.string.compose_font_failed, "")))
        assertArrayEquals(font, old.readBytes())
        assertEquals(stamp, old.lastModified())
    }

    companion object {
        /**
         * The folder lasts for the whole class and holds the served www folder and the notes file
         * made by the import test.
         */
        @ClassRule @JvmField val served = TemporaryFolder()
        private lateinit var server: Process
        private lateinit var base: String
        /** A real TrueType font of about 4 MB from Robolectric's native runtime jar. */
        private lateinit var font: ByteArray

        @BeforeClass @JvmStatic fun startServer() {
            // Loaded from the test class path; the size check below makes sure a real font was
            // found.
            font = ComposeFontMenuTest::class.java.classLoader!!.getResourceAsStream("fonts/DroidSansFallback.ttf")!!.use { it.readBytes() }
            assertTrue(font.size > 1_000_000)
            val www = served.newFolder("www")
            // Stored under ComposeFont.PEN.downloadName so that the Pen update request finds it.
            File(www, ComposeFont.PEN.downloadName).writeBytes(font)
            val stub = File(System.getProperty("user.dir"), "stubs/FontServer.java").path
            // The server gets the folder and port 0, then prints "listening on <port>" as its
            // first output line, which is read below to build the base URL.
            server = ProcessBuilder("java", stub, www.path, "0").redirectError(ProcessBuilder.Redirect.INHERIT).start()
            val line = server.inputStream.bufferedReader().readLine()
            val port = line?.removePrefix("listening on ")?.trim()?.toIntOrNull() ?: error("stub server did not start: $line")
            base = "http://127.0.0.1:$port/fonts/"
        }

        @AfterClass @JvmStatic fun stopServer() {
            System.clearProperty("qatt.fonts.base")
            // The guard covers a startServer that failed before the process existed; waitFor keeps
            // the process from outliving the class.
            if (::server.isInitialized) server.destroy().also { server.waitFor() }
        }
    }
}
