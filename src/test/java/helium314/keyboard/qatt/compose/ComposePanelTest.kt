/*
 * Works the compose panel in a keyboard started by ImeHarness, using ComposeUi to find views and
 * click them as a user would. The tests cover opening and closing, Telex typing that space
 * converts, candidate rows and the grid with pick counts kept across starts, sending text or a PNG
 * with a format remembered per app, the settings menu, first-run setup and the language key.
 * Expected glyph strings are built from code points with cps. Native graphics mode gives real text
 * layout and typefaces for the taps and the font checks.
 */
package helium314.keyboard.qatt.compose

import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.view.ContentInfo
import android.view.MotionEvent
import android.view.View
import androidx.core.view.inputmethod.EditorInfoCompat
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.latin.ImeHarness
import helium314.keyboard.latin.R
import helium314.keyboard.latin.utils.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** The compose panel's jobs, done the way a user does them in the keyboard that LatinIME starts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposePanelTest {
    /**
     * Each code point used here is above 0xFFFF, so each becomes two chars of the string.
     */
    private fun cps(vararg cp: Int) = cp.joinToString("") { String(Character.toChars(it)) }
    /** "việt" in Pa and in QATT. */
    private val paViet = cps(0xF00E7, 0xF00D0, 0xF00F0, 0xF00D1, 0xF0106, 0xF010D)
    private val qattViet = cps(0xF008C, 0xF009A, 0xF0067, 0xF00A3)

    /**
     * The panel hides the keyboard view while setup or the candidate grid is shown.
     */
    private fun ComposeUi.keyboardShown() = shown(h.keyboard)
    /**
     * Key codes of the current layout, used to check whether a language switch key is present.
     */
    private fun ComposeUi.keys() = h.keyboard.keyboard!!.rows.flatten().map { it.code }

    /** Taps the compose field at the text offset [at]. */
    private fun ComposeUi.tapField(at: Int) {
        val l = box.layout
        // The touch point is the caret's x at the offset and the middle of its line, shifted by
        // the field's padding, so the field maps it back to that offset.
        val x = box.totalPaddingLeft + l.getPrimaryHorizontal(at)
        val y = box.totalPaddingTop + (l.getLineTop(l.getLineForOffset(at)) + l.getLineBottom(l.getLineForOffset(at))) / 2f
        // A down and an up at the same point make a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) box.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test fun composeKeyOpensTheBackButtonsDeleteAndAnAppCursorMoveCloseIt() {
        val ui = ComposeUi(ImeHarness())
        ui.h.field.setText("ab"); ui.h.field.setSelection(2)
        ui.open()
        assertTrue(ui.shown(ui.panel))
        // Ticks the Nôm chip and confirms setup, after which the keyboard is shown.
        ui.click("喃"); ui.click(R.string.compose_setup_ok)
        assertTrue(ui.keyboardShown())
        // There are two shown back buttons; round i clicks button i, checks that the panel closed,
        // then reopens it.
        for (i in 0..1) {
            ui.views<View>().filter { ui.shown(it) && it.contentDescription == ui.h.ime.getString(R.string.compose_back) }[i].performClick()
            assertFalse(ui.shown(ui.panel))
            ui.open()
            assertTrue(ui.shown(ui.panel))
        }
        // A held delete on the empty field closes it; its repeats do not reach the app.
        ui.h.tap(Keyboard.CODE_DELETE, repeats = 3)
        assertFalse(ui.shown(ui.panel))
        assertEquals("ab", ui.h.field.text.toString())
        ui.open()
        ui.h.type("a")
        Thread.sleep(700) // past the grace after opening, on the wall clock the panel reads
        // The app reports its cursor moving from 2 to 1 with no composing region.
        ui.h.ime.onUpdateSelection(2, 2, 1, 1, -1, -1)
        assertFalse(ui.shown(ui.panel))
        ui.open()
        assertEquals("a", ui.text) // hidden, not closed: the draft stays
    }

    @Test fun lettersComposeSpaceConvertsEnterAddsALineDeleteAndTapsWorkOnCells() {
        val ui = ComposeUi(ImeHarness())
        ui.open("PA")
        // Telex: "ee" gives ê and the trailing j adds the dot below.
        ui.h.type("vieetj")
        assertEquals("việt", ui.text)
        // In Pa mode, space turns the word into its Pa cell.
        ui.h.tap(Keyboard.CODE_SPACE)
        assertEquals(paViet, ui.text)
        ui.h.tap(Keyboard.CODE_ENTER)
        assertEquals("$paViet\n", ui.text)
        // The Pa cell is six code points, twelve chars, so the caret goes to the cell's start.
        ui.tapField(4) // inside the Pa cell, nearer its start
        ui.h.type("b")
        assertEquals("b$paViet\n", ui.text)
        // After "b" the cell spans offsets 1 to 13, so 1 + 9 puts the caret after it and delete
        // removes the whole cell.
        ui.tapField(1 + 9) // nearer its end
        ui.h.tap(Keyboard.CODE_DELETE)
        assertEquals("b\n", ui.text)
        ui.tapField(0); ui.h.tap(Keyboard.CODE_DELETE) // nothing before the caret
        assertEquals("b\n", ui.text)
    }

    @Test fun candidatesShowInTheRowAndGridAndAPickedNomGlyphIsCounted() {
        val ui = ComposeUi(ImeHarness())
        ui.open("PA", "QATT", "喃")
        ui.h.type("chuwx")
        // Two script candidates come first, then two Nôm glyphs labeled with the reading.
        assertEquals(listOf("PA", "QATT", "chữ", "chữ"), ui.labels())
        // drop(2) skips the Pa and QATT cells; on a first start 𡨸 comes before 字.
        assertEquals(listOf("𡨸", "字"), ui.candidates().drop(2))
        ui.tapCandidate("字")
        assertEquals("字", ui.text)
        // After the picked glyph, "n" starts a new word, which fills the row with five cells.
        ui.h.type("n")
        assertEquals(5, ui.candidates().size)
        // The more button opens the grid and hides the keyboard; the grid's cells follow the row's
        // five.
        ui.click(R.string.compose_more)
        assertFalse(ui.keyboardShown())
        assertEquals(listOf("內", "日", "渃", "𠊛", "月"), ui.candidates().drop(5))
        ui.tapCandidate("月")
        assertEquals("字月", ui.text)
        assertTrue(ui.keyboardShown())
        // The count is kept: a new start of the keyboard ranks 字 first.
        val again = ComposeUi(ImeHarness())
        again.open()
        again.h.type("chuwx")
        assertEquals(listOf("字", "𡨸"), again.candidates().drop(2))
    }

    @Test fun sendCommitsTextOrAnImageAndTheFormatIsRememberedPerApp() {
        val ui = ComposeUi(ImeHarness())
        ui.open("PA")
        ui.h.type("vieetj"); ui.h.tap(Keyboard.CODE_SPACE)
        // In a plain field the draft is committed as text and the panel closes.
        ui.click(R.string.compose_send)
        assertEquals(paViet, ui.h.field.text.toString())
        assertFalse(ui.shown(ui.panel))

        // A chat app package whose field accepts PNG content starts with the image format.
        val chat = ComposeUi(ImeHarness { packageName = "org.telegram.messenger"; EditorInfoCompat.setContentMimeTypes(this, arrayOf("image/png")) })
        var got: ContentInfo? = null
        // Keeps the content the IME commits and returns null to mark it consumed, so the field's
        // text stays empty.
        chat.h.field.setOnReceiveContentListener(arrayOf("image/png")) { _, payload -> got = payload; null }
        chat.open()
        chat.h.type("vieetj")
        chat.click(R.string.compose_send)
        val uri = got!!.clip.getItemAt(0).uri
        // The image comes from the app's own content provider, and its file lies in the cache's
        // compose folder under the URI's last segment.
        assertEquals(chat.h.ime.getString(R.string.qatt_compose_provider_authority), uri.authority)
        val png = File(File(chat.h.ime.cacheDir, "compose"), uri.lastPathSegment!!)
        // A PNG file starts with the byte 0x89 and then "PNG"; Latin-1 maps each byte to one char
        // for the comparison.
        assertEquals("\u0089PNG", String(png.readBytes().copyOf(4), Charsets.ISO_8859_1))
        assertEquals("", chat.h.field.text.toString())

        // Text chosen in the selector is sent as text in this app, and only in this app.
        chat.open()
        chat.h.type("vieetj")
        assertEquals("Image ▾", chat.format())
        chat.click("Image ▾")
        // Clicks the list row at the text choice's index in SendChoice.ALL, so the list has to
        // follow that order.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(SendChoice.ALL.indexOf(SendChoice(SendFormat.TEXT)))
        chat.click(R.string.compose_send)
        // No space converted the word, so the draft "việt" is sent as it stands.
        assertEquals("việt", chat.h.field.text.toString())
        // A different package starts again from the image format.
        val other = ComposeUi(ImeHarness { packageName = "org.telegram.other"; EditorInfoCompat.setContentMimeTypes(this, arrayOf("image/png")) })
        other.open()
        assertEquals("Image ▾", other.format())
        // The same package gets back the text choice stored for it.
        val same = ComposeUi(ImeHarness { packageName = "org.telegram.messenger"; EditorInfoCompat.setContentMimeTypes(this, arrayOf("image/png")) })
        same.open()
        assertEquals("Text ▾", same.format())
    }

    @Test fun settingsMenuTogglesScriptsSpaceModeAndFont() {
        val ui = ComposeUi(ImeHarness())
        ui.open("PA", "喃")
        // Opens the menu, finds the row by its title (a string resource or a literal), fires the
        // menu's click listener and lays out the harness again.
        fun menu(title: Any): Unit = ui.click(R.string.compose_settings).let {
            val m = ShadowPopupMenu.getLatestPopupMenu()
            val s = if (title is Int) ui.h.ime.getString(title) else title
            val item = (0 until m.menu.size()).map { m.menu.getItem(it) }.first { it.title.toString() == s }
            org.robolectric.Shadows.shadowOf(m).onMenuItemClickListener.onMenuItemClick(item)
            ui.h.layout()
        }
        ui.h.type("vieetj"); ui.h.tap(Keyboard.CODE_SPACE)
        // With Pa and Nôm chosen in setup, space here writes the Nôm glyph.
        assertEquals("越", ui.text)
        menu(R.string.compose_space_pa)
        ui.h.tap(Keyboard.CODE_ENTER)
        ui.h.type("vieetj"); ui.h.tap(Keyboard.CODE_SPACE)
        assertEquals("越\n$paViet", ui.text)
        // These two rows turn QATT candidates on and Nôm candidates off, leaving the Pa and QATT
        // candidates.
        menu(R.string.compose_qatt_candidates)
        menu(R.string.compose_nom_candidates)
        ui.h.type("vieetj")
        assertEquals(listOf(paViet, qattViet), ui.candidates())
        // The field's text carries exactly one metric-affecting span; applying it to a TextPaint
        // gives the typeface it sets.
        fun typeface() = (ui.box.text as Spanned).getSpans(0, ui.text.length, MetricAffectingSpan::class.java).single()
            .let { TextPaint().apply(it::updateDrawState).typeface }
        val pen = typeface()
        // An imported Migoi: the bundled font's bytes, padded to an import's least size.
        val migoi = FontStore.file(ui.h.ime, ComposeFont.MIGOI).apply { parentFile!!.mkdirs() }
        // copyOf pads the bytes with zeros, or cuts them, to exactly 1,000,000.
        migoi.writeBytes(ui.h.ime.assets.open("fonts/qatt-pen.ttf").use { it.readBytes() }.copyOf(1_000_000))
        menu("Font: Migoi")
        // Identity check: choosing Migoi must give a different Typeface object than Pen.
        assertTrue(pen != null && typeface() != null && typeface() !== pen)
        assertEquals("MIGOI", ui.h.ime.prefs().getString("qatt_compose_font", null))
        ui.click(R.string.compose_settings)
        val m = ShadowPopupMenu.getLatestPopupMenu().menu
        // Pa, QATT and Nôm candidates; space writes Pa, QATT, Nôm; fonts Pen, Migoi.
        assertEquals(listOf(true, true, false, true, false, false, false, true), listOf(1, 2, 3, 10, 11, 12, 30, 31).map { m.findItem(it).isChecked })
        migoi.delete()
    }

    @Test fun firstRunSetupComesBeforeThePanelTakesKeys() {
        val ui = ComposeUi(ImeHarness())
        ui.open()
        assertFalse(ui.keyboardShown())
        ui.click(R.string.compose_setup_ok) // nothing ticked: setup stays
        assertFalse(ui.keyboardShown())
        ui.click("QATT")
        // A ticked chip shows a "✓ " prefix, which ComposeUi.find strips when matching.
        assertEquals("✓ QATT", (ui.find("QATT") as android.widget.TextView).text)
        ui.click(R.string.compose_setup_ok)
        assertTrue(ui.keyboardShown())
        ui.h.type("vieetj"); ui.h.tap(Keyboard.CODE_SPACE)
        assertEquals(qattViet, ui.text)
        ui.click(R.string.compose_back)
        ui.open()
        // Once setup is done, reopening goes straight to the keyboard.
        assertTrue(ui.keyboardShown())
    }

    @Test fun openingSwitchesToVietnameseTheLanguageKeyTogglesAndClosingRestores() {
        val ui = ComposeUi(ImeHarness())
        // The default subtype is English, whose layout has no language switch key.
        assertEquals("en", ui.language)
        assertFalse(Keyboard.CODE_LANGUAGE_SWITCH in ui.keys())
        ui.open("PA")
        assertEquals("vi", ui.language)
        ui.h.tap(Keyboard.CODE_LANGUAGE_SWITCH)
        assertEquals("en", ui.language)
        // With English active, Telex is not applied and the letters stay as typed.
        ui.h.type("vieetj")
        assertEquals("vieetj", ui.text)
        ui.h.tap(Keyboard.CODE_LANGUAGE_SWITCH)
        assertEquals("vi", ui.language)
        ui.click(R.string.compose_back)
        assertEquals("en", ui.language)
        assertFalse(Keyboard.CODE_LANGUAGE_SWITCH in ui.keys())
    }
}
