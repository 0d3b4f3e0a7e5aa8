/*
 * Tests ComposeField, Cells, SpaceMode and the send-format policy directly, with a QATT parser and
 * a two-entry Nôm dictionary read from a string. field() builds a field with all three scripts on
 * and the given space mode, then types the text. The tests check that editing treats glyph cells
 * as units, what space makes of a word in each mode, and how the send format is chosen and stored
 * per app.
 */
package helium314.keyboard.qatt.compose

import helium314.keyboard.qatt.NomDictionary
import helium314.keyboard.qatt.VietnameseParser
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.StringReader

/** The rules the compose panel rests on: glyph cells, space modes and the send format. No Android. */
class ComposeRulesTest {
    private fun cps(vararg cp: Int) = cp.joinToString("") { String(Character.toChars(it)) }
    private val paViet = cps(0xF00E7, 0xF00D0, 0xF00F0, 0xF00D1, 0xF0106, 0xF010D)
    private val qattViet = cps(0xF008C, 0xF009A, 0xF0067, 0xF00A3)
    private val ruby = cps(0xF00B0)
    private val parser = VietnameseParser("qatt")
    /**
     * Each line is a reading, a tab, then glyphs separated by spaces; chữ has two glyphs.
     */
    private val nom = NomDictionary().load(StringReader("việt\t越\nchữ\t𡨸 字\n"))

    private fun field(space: SpaceMode, typed: String = "") =
        ComposeField(parser, nom, ComposeSettings(pa = true, qatt = true, nom = true, space = space)).apply { type(typed) }

    @Test fun editingMovesAndDeletesWholeCellsAndARubyUnitLosesOnlyItsMarker() {
        // In Nôm mode, space turns việt into 越; the next word then gets candidates of its own.
        val f = field(SpaceMode.NOM, "vieetj")
        f.space()
        f.type("vieetj")
        // pick(0) takes the first candidate, the Pa form, which follows 越 with the ruby marker
        // between them as one unit.
        assertEquals(Candidate(Kind.PA, paViet), f.pick(0))
        val unit = "越$ruby$paViet"
        assertEquals(unit, f.text)
        assertEquals(listOf(unit), Cells.split(f.text))
        // Offset 3 is near the unit's start, so the cursor snaps to 0; length − 3 snaps to the
        // end.
        f.setCursor(3)
        assertEquals(0, f.cursor)
        f.setCursor(unit.length - 3)
        assertEquals(unit.length, f.cursor)
        f.moveLeft()
        assertEquals(0, f.cursor)
        f.moveRight()
        assertEquals(unit.length, f.cursor)
        // The first backspace removes only the ruby marker, which leaves 越 and the Pa cell as two
        // cells.
        f.backspace()
        assertEquals("越$paViet", f.text)
        assertEquals(listOf("越", paViet), Cells.split(f.text))
        f.backspace()
        assertEquals("越", f.text)

        // A QATT cell and a glyph off the BMP are single cells too.
        val g = field(SpaceMode.QATT, "chuwx")
        g.space()
        val qattChu = g.text
        // The QATT form of chữ is eight chars yet a single cell.
        assertEquals(8, qattChu.length)
        g.type("𡨸ab")
        // Two moves left from the end step over "b" and "a", so backspace removes 𡨸, a two-char
        // glyph, whole.
        g.moveLeft(); g.moveLeft()
        g.backspace()
        assertEquals(qattChu + "ab", g.text)
        // A single move left steps over the whole QATT cell to offset 0.
        g.moveLeft()
        assertEquals(0, g.cursor)
        // moveRight jumps over the cell and backspace deletes it whole.
        g.moveRight(); g.backspace()
        assertEquals("ab", g.text)
    }

    @Test fun spaceConvertsTheWordByTheModeElseAddsAPlainSpace() {
        assertEquals(
            mapOf(SpaceMode.NONE to "việt ", SpaceMode.PA to paViet, SpaceMode.QATT to qattViet, SpaceMode.NOM to "越"),
            SpaceMode.values().associateWith { field(it, "vieetj").apply { space() }.text },
        )
        // The word starts after a glyph; not a Vietnamese word, a caret inside the word or Telex off convert nothing.
        assertEquals("越越", field(SpaceMode.NOM, "vieetj").apply { space(); type("vieetj"); space() }.text)
        assertEquals("xyz ", field(SpaceMode.PA, "xyz").apply { space() }.text)
        assertEquals("xyz ", field(SpaceMode.NOM, "xyz").apply { space() }.text)
        // With the caret moved inside the word, space only inserts a plain space at the caret.
        assertEquals("việ t", field(SpaceMode.PA, "vieetj").apply { moveLeft(); space() }.text)
        assertEquals("viet ", field(SpaceMode.PA).apply { telex = false; type("viet"); space() }.text)
        // "gìn" has onset gi and a coda only: its i is the vowel.
        assertEquals(listOf(cps(0xF00DA, 0xF00D0, 0xF00EF, 0xF00D1, 0xF0102, 0xF010A), cps(0xF005B, 0xF009A, 0xF0075, 0xF009D)),
            listOf(SpaceMode.PA, SpaceMode.QATT).map { field(it, "gifn").apply { space() }.text })
    }

    @Test fun sendFormatStartsFromTheAppAndFieldAndFallsBackToTextWhereImagesAreRefused() {
        // The arguments are a saved choice (none here), whether the app is a chat app, whether its
        // field accepts images, and whether the system shows text: a non-chat app that shows text
        // gets text, and a field refusing images gets text.
        fun start(chat: Boolean, images: Boolean, shows: Boolean) = SendFormatPolicy.selected(null, chat, images, shows).format
        assertEquals(SendFormat.IMAGE, start(chat = true, images = true, shows = true))
        assertEquals(SendFormat.TEXT, start(chat = false, images = true, shows = true))
        assertEquals(SendFormat.IMAGE, start(chat = false, images = true, shows = false))
        assertEquals(SendFormat.TEXT, start(chat = true, images = false, shows = false))
        val ocean = SendChoice(SendFormat.IMAGE, ImageStyle.OCEAN_GRADIENT)
        // A saved choice is returned even where images are refused; effective then turns image
        // into text when the field refuses images.
        assertEquals(ocean, SendFormatPolicy.selected(ocean, chatApp = false, acceptsImages = false, systemShowsText = true))
        assertEquals(SendFormat.TEXT, SendFormatPolicy.effective(SendFormat.IMAGE, acceptsImages = false))
        assertEquals(SendFormat.IMAGE, SendFormatPolicy.effective(SendFormat.IMAGE, acceptsImages = true))
        // Choices per app: the least recently set app goes first, and they survive being stored.
        val c = SendFormatChoices(2)
        c["a"] = SendChoice.LUCKY; c["b"] = SendChoice(SendFormat.TEXT); c["a"] = ocean; c["c"] = SendChoice.LUCKY
        val back = SendFormatChoices.deserialize(c.serialize())
        assertEquals(listOf(ocean, null, SendChoice.LUCKY), listOf("a", "b", "c").map { back[it] })
    }
}
