/*
 * syllable reads a comma-separated code: the onset letter first, the rhyme letter second and a
 * tone number fourth. Each letter becomes a shape index times 7 plus its mark, and JOIN links
 * onset to rhyme before the tone. word takes that code from the parser, and CELL groups the output
 * back into cells.
 */
package helium314.keyboard.qatt

/**
 * Renders Vietnamese words in QATT: every symbol is one Private Use Area codepoint from U+F0000.
 * A letter is a shape index times 7 plus its mark; onset and rhyme letters are joined, then the tone follows.
 */
object QattText {
    private fun chr(o: Int) = String(Character.toChars(0xF0000 + o))
    private const val JOIN = 0x9A
    private const val MARKS_PER_SHAPE = 7

    private val SHAPES = "_ ng h g c l tr d n t th nh ch dz x kh s r m b v ph".split(" ")
    private fun letter(shape: String, mark: Int): String? {
        val i = SHAPES.indexOf(shape)
        // For example, "ng" with mark 3 is 1*7+3, U+F000A; the last of 22 shapes with mark 6 is
        // 0x99, just below JOIN.
        return if (i < 0) null else chr(i*MARKS_PER_SHAPE + mark)
    }

    private val PART = Regex("^(_|[a-z]+?)([1-6]?)$")

    private fun split(part: String): String? {
        val p = if (part.isEmpty()) "_" else part
        val m = PART.find(p) ?: return null
        val (s, md) = m.destructured
        return letter(s, md.toIntOrNull() ?: 0)
    }

    private val TONES = listOf(null, 0xA0, 0x9D, 0x9E, 0x9F, 0xA1, 0xA2, 0xA3, 0x9C)

    fun syllable(code: String): String? {
        val p = code.split(",")
        val onset = p.getOrElse(0){""}
        val rhyme = p.getOrNull(1)
        val o = split(onset) ?: return null
        val r = if (rhyme == "") "" else split(rhyme ?: "") ?: return null
        // An absent, non-numeric or out-of-range fourth field gives no tone.
        val t = TONES.getOrNull(p.getOrNull(3)?.toIntOrNull() ?: 0)
        // When the rhyme is the onset letter plus a mark 2-6, such as "ng" with "ng3", only the
        // marked rhyme letter and the tone are written.
        val same = rhyme != null && rhyme.isNotEmpty() && Regex("^\\D+[2-6]$").matches(rhyme) && onset.none{it.isDigit()} && Regex("\\d$").replace(rhyme,"") == onset
        return if (same) r + (if (t != null) chr(t) else "")
               else o + (if (r.isNotEmpty()) chr(JOIN)+r else "") + (if (t != null) chr(t) else "")
    }

    val CELL = Regex("[\\x{F0000}-\\x{F0099}](?:[\\x{F009A}\\x{F009B}][\\x{F0000}-\\x{F0099}])*[\\x{F009C}-\\x{F00A3}]*")
    val CELL_ANY: Regex = Regex(CELL.pattern + "|[\\x{F009A}-\\x{F00A3}]+|(?s:.)")
    private val WORD = Regex("[\\p{L}\\p{M}]+")

    fun word(w: String, parser: VietnameseParser): String? {
        val p = parser.parse(w) ?: return null
        val code = p.qatt ?: p.hop ?: return null
        return syllable(code)
    }
}
