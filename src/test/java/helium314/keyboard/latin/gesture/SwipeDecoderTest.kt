/*
 * Tests SwipeDecoder.suggest on a grid of key centres one unit apart. It takes the stroke points,
 * the layout, a list of dictionaries, a flag that blocks offensive words and a flag that asks for
 * a finished stroke. The stroke helper builds evenly sampled paths through the letters' keys, and
 * the words helper builds dictionaries of equal value. The cases check ranking, duplicates across
 * dictionaries, accented words, blocking, prefix matches, taps, and how spelling folds a word to
 * plain letters.
 */
package helium314.keyboard.latin.gesture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SwipeDecoderTest {
    /**
     * Each row is shifted half a key to the right of the one above: q is at (0, 0), a at (0.5, 1)
     * and z at (1, 2).
     */
    private val layout = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm").withIndex().flatMap { (row, keys) ->
        keys.mapIndexed { i, c -> c to SwipePoint(i + row * .5f, row.toFloat()) }
    }.toMap()

    /** A stroke through the key centres of the letters, eight samples a key-to-key segment. */
    private fun stroke(letters: String) = letters.zipWithNext().flatMap { (a, b) ->
        val p = layout.getValue(a); val q = layout.getValue(b)
        (0 until 8).map { SwipePoint(p.x + (q.x - p.x) * it / 8, p.y + (q.y - p.y) * it / 8) }
    } + layout.getValue(letters.last())

    /**
     * Every word gets the same third argument, 100, and is marked offensive only when it equals
     * offensive.
     */
    private fun words(vararg texts: String, offensive: String = "") =
        texts.map { SwipeWord(it, SwipeDecoder.spelling(it), 100, it == offensive) }

    private val dictionary = words("hello", "help", "jello", "world", "hold", "hell", "to", "tomato", "Hélène")

    @Test fun clearStrokeRanksItsWordFirst() {
        // The stroke crosses l only once, yet hello ranks first, and although it is in both
        // dictionaries it appears once.
        val found = SwipeDecoder.suggest(stroke("helo"), layout, listOf(dictionary, words("hello")), false, true)
        assertEquals("hello", found.first())
        assertEquals(1, found.count { it == "hello" })
        assertEquals("world", SwipeDecoder.suggest(stroke("world"), layout, listOf(dictionary), false, true).first())
        // The spelling of Hélène is "helene", so a plain stroke finds it and the accented form is
        // what is returned.
        assertEquals("Hélène", SwipeDecoder.suggest(stroke("helene"), layout, listOf(dictionary), false, true).first())
    }

    @Test fun offensiveWordsAreBlockedOnlyWhenAsked() {
        val rude = listOf(words("hello", "help", "hold", offensive = "hello"))
        assertFalse("hello" in SwipeDecoder.suggest(stroke("helo"), layout, rude, true, true))
        assertEquals("hello", SwipeDecoder.suggest(stroke("helo"), layout, rude, false, true).first())
    }

    @Test fun finalStrokeMustEndOnTheWordsLastKeyAndMatchItsLength() {
        // With the last flag false, a stroke may be a prefix: "hol" gives hold and "to" gives
        // tomato; with it true, hold is dropped because the stroke ends on l.
        assertEquals("hold", SwipeDecoder.suggest(stroke("hol"), layout, listOf(dictionary), false, false).first())
        assertFalse("hold" in SwipeDecoder.suggest(stroke("hol"), layout, listOf(dictionary), false, true))
        assertTrue("tomato" in SwipeDecoder.suggest(stroke("to"), layout, listOf(dictionary), false, false))
        val to = SwipeDecoder.suggest(stroke("to"), layout, listOf(dictionary), false, true)
        assertEquals("to", to.first())
        assertFalse("tomato" in to) // ends on o, but its path is far longer than the stroke
    }

    @Test fun tapsAndSinglePointsSuggestNothing() {
        // A single point, and below a tap that wobbles at most 0.2 keys around h at (5.5, 1);
        // neither gives a suggestion.
        assertEquals(emptyList<String>(), SwipeDecoder.suggest(listOf(layout.getValue('h')), layout, listOf(dictionary), false, true))
        val tap = listOf(SwipePoint(5.5f, 1f), SwipePoint(5.6f, 1.1f), SwipePoint(5.7f, 1f))
        assertEquals(emptyList<String>(), SwipeDecoder.suggest(tap, layout, listOf(dictionary), false, true))
    }

    @Test fun spellingKeepsPlainLettersOnly() {
        // Spelling lowercases, strips accents, drops apostrophes and hyphens, and turns Œ into oe;
        // a word with a digit or with no Latin letters gives an empty string.
        assertEquals("cafe", SwipeDecoder.spelling("Café"))
        assertEquals("dont", SwipeDecoder.spelling("don’t"))
        assertEquals("oeuvrewellknown", SwipeDecoder.spelling("Œuvre") + SwipeDecoder.spelling("well-known"))
        assertEquals("", SwipeDecoder.spelling("abc1"))
        assertEquals("", SwipeDecoder.spelling("日本"))
    }
}
