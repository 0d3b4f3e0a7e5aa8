/*
 * Tests TelexKey.key, which gets the text before the cursor and one typed key and returns the new
 * text for that context, or null when the key is only inserted. The type helper replays a whole
 * key sequence through key exactly as an editor would, so most cases are written as typed keys and
 * the word they should give. The cases cover vowel marks, tones and where the tone lands, undoing
 * a mark by typing its key again, keeping case, and leaving text before the current word alone.
 */
package helium314.keyboard.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TelexKeyTest {
    /** Types [keys] one letter at a time the way ComposeField does: 30 chars of context, null inserts. */
    private fun type(keys: String, start: String = ""): String {
        var text = start
        for (c in keys) {
            // Only the last 30 characters go to key, and its result replaces that window while the
            // earlier text is joined back on: with 40 characters typed, from is 10 and the first
            // 10 are kept as they are.
            val from = maxOf(0, text.length - 30)
            text = TelexKey.key(text.substring(from), c.toString())?.let { text.substring(0, from) + it } ?: (text + c)
        }
        return text
    }

    private fun check(vararg cases: Pair<String, String>) {
        // The key sequence is the assertion message, so a failure names the input that produced
        // the wrong word.
        for ((keys, expected) in cases) assertEquals(keys, expected, type(keys))
    }

    @Test fun marks() = check(
        "aa" to "â", "ee" to "ê", "oo" to "ô", "dd" to "đ", "aw" to "ă", "ow" to "ơ", "uw" to "ư",
        "w" to "ư", "thw" to "thư", "tieeng" to "tiêng", "tieng" + "e" to "tiêng", "dduowcj" to "được",
        "dduwowcj" to "được", "hoawcj" to "hoặc", "quow" to "quơ",
    )

    @Test fun tones() = check(
        "as" to "á", "af" to "à", "ar" to "ả", "ax" to "ã", "aj" to "ạ", "asz" to "a", "asf" to "à",
        "tieengs" to "tiếng", "vieetj" to "việt",
    )

    @Test fun tonePlacement() = check(
        "nguwowif" to "người", "hoaf" to "hoà", "khoer" to "khoẻ", "quys" to "quý", "giaf" to "già",
        "muaf" to "mùa", "hoanf" to "hoàn", "toans" to "toán", "hosa" to "hoá", "tiesnge" to "tiếng",
        "cuwus" to "cứu", "tuyeetj" to "tuyệt", "huowus" to "hướu",
    )

    /**
     * Typing a mark or tone key a second time removes what it added and leaves the key as a plain
     * letter: "ass" gives á and then "as".
     */
    @Test fun repeatedKeyUndoes() = check(
        "ass" to "as", "asss" to "ass", "aaa" to "aa", "ooo" to "oo", "ddd" to "dd", "aww" to "aw",
        "uoww" to "uow", "xooong" to "xoong",
    )

    @Test fun keepsCase() = check("VIEETJ" to "VIỆT", "Dduowcj" to "Được", "NGUWOWIF" to "NGƯỜI", "W" to "Ư")

    @Test fun noVowelOrNoRule() {
        assertNull(TelexKey.key("", "s"))
        assertNull(TelexKey.key("th", "f"))
        assertNull(TelexKey.key("ba", "z"))
        // A letter typed after a toned vowel can move the tone: "hòa" plus n gives "hoàn", with
        // the grave now on a.
        assertEquals("hoàn", TelexKey.key("hòa", "n"))
        assertEquals("hello", type("hello"))
        // No rule applies to s after "naïve", so key returns null and type appends the letter.
        assertEquals("naïves", type("s", "naïve"))
    }

    @Test fun earlierWordsUntouched() {
        assertEquals("abc xìn", TelexKey.key("abc xin", "f"))
        assertEquals("việt\nnam tiếng", type("tieengs", "việt\nnam "))
        // One supplementary code point, a surrogate pair in the string; the tests expect it to end
        // the word, so only the vowel after it changes and the ô before it is not touched by w.
        val glyph = String(Character.toChars(0xF00D3))
        assertEquals("a${glyph}á", TelexKey.key("a${glyph}a", "s"))
        assertEquals("ô${glyph}ư", type("w", "ô$glyph"))
    }
}
