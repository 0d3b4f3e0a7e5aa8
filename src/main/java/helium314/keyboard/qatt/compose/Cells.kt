package helium314.keyboard.qatt.compose

import helium314.keyboard.qatt.PaText
import helium314.keyboard.qatt.QattText

/**
 * Cell-aware text segmentation that keeps ruby atomic:
 *
 * - a CJK base followed by a ruby marker (`U+F00B0` or `U+F00B1`) and a Pa or QATT cell is one cell;
 * - otherwise a cell is the longest of a QATT cell, a Pa cell or a single code point.
 *
 * Lengths and boundaries are in UTF-16 units.
 */
object Cells {
    // The base range includes the supplementary ideograph planes (U+20000–U+3FFFF).
    val RUBY_UNIT =
        Regex("[\\x{2E80}-\\x{D7FF}\\x{F900}-\\x{FAFF}\\x{20000}-\\x{3FFFF}][\\x{F00B0}\\x{F00B1}]" +
            "(?:${PaText.CELL.pattern}(?:[\\x{F00FF}-\\x{F0108}][\\x{F0109}-\\x{F010E}]?)?|" +
            "${QattText.CELL.pattern})")

    /**
     * Anything outside Script.OTHER is a glyph; ComposeField stops word scanning and Telex at such
     * code points.
     */
    fun isGlyph(cp: Int) = ScriptRuns.scriptOf(cp) != Script.OTHER

    /** UTF-16 length of the cell starting at [i]; at least one code point. */
    private fun cellLength(text: String, i: Int): Int {
        // A ruby unit (classical char + marker + reading) is atomic.
        RUBY_UNIT.find(text, i)?.takeIf { it.range.first == i }?.let { return it.value.length }
        // find may return a later match, so only a match starting exactly at i counts; otherwise
        // it contributes 0.
        val qatt = QattText.CELL_ANY.find(text, i)?.takeIf { it.range.first == i }?.value?.length ?: 0
        val pa = PaText.CELL_ANY.find(text, i)?.takeIf { it.range.first == i }?.value?.length ?: 0
        // The longest reading wins, and the code point's own width keeps a surrogate pair whole
        // and guarantees borders always advances.
        return maxOf(qatt, pa, Character.charCount(text.codePointAt(i)))
    }

    /** UTF-16 cell boundaries of [text]; `[0, b₁, …, end]`. Each interval is one editable unit. */
    fun borders(text: CharSequence): IntArray {
        // An empty text gives [0]; otherwise the last entry is always the text's length.
        val s = text.toString()
        val out = ArrayList<Int>()
        out.add(0)
        var i = 0
        while (i < s.length) {
            i += cellLength(s, i)
            out.add(i)
        }
        return out.toIntArray()
    }

    /** Split [text] into its glyph units (cells). Empty for an empty field. */
    fun split(text: String): List<String> {
        val b = borders(text)
        // Each pair of neighbouring boundaries bounds one cell, so a one-entry array gives an
        // empty list.
        return (1 until b.size).map { text.substring(b[it - 1], b[it]) }
    }

    /** Start of the unit just before [index] — what a backspace deletes. */
    fun startBefore(text: CharSequence, index: Int): Int = borders(text).lastOrNull { it < index } ?: 0

    /** First cell boundary after [index], or the text's end. */
    fun endAfter(text: CharSequence, index: Int): Int = borders(text).firstOrNull { it > index } ?: text.length

    /** Snap [offset] to the nearest cell boundary so the editing caret never lands inside PUA. */
    fun snap(text: CharSequence, offset: Int): Int {
        val b = borders(text)
        if (b.isEmpty()) return 0
        var best = b[0]
        var bestD = kotlin.math.abs(best - offset)
        for (k in 1 until b.size) {
            val d = kotlin.math.abs(b[k] - offset)
            // Strict comparison keeps the earlier boundary on a tie: with boundaries 0 and 4,
            // offset 2 snaps to 0.
            if (bestD > d) { bestD = d; best = b[k] }
        }
        return best
    }
}
