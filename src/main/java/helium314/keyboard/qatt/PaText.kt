/*
 * Turns a Vietnamese word into a run of Private Use Area code points. The parser's onset,
 * glide-plus-vowel and coda spellings are looked up in tables, with the vowel's tone marks
 * stripped first. encode then writes each part as a base plus its index in an ordered list. SYL
 * and CELL match such runs back into syllable cells.
 */
package helium314.keyboard.qatt

import java.text.Normalizer

/** Pa writing a Vietnamese word: onset cell + nucleus + optional coda + opt tone. */
object PaText {
    private fun chr(c: Int) = String(Character.toChars(c))
    /**
     * Follows every onset; A5 + 1 is the optional separator written before a coda or tone.
     */
    private const val A5 = 0xF00D0
    /**
     * The ranges are contiguous: 23 onsets give 0xF00D2..0xF00E8, 22 nuclei give 0xF00E9..0xF00FE,
     * 10 codas give 0xF00FF..0xF0108, and tones 1..6 give 0xF0109..0xF010E, matching the regex
     * ranges below.
     */
    private const val ONSET_BASE = 0xF00D2
    private const val NUCLEUS_BASE = 0xF00E9
    private const val TONE_BASE = 0xF0109
    private const val CODA_BASE = 0xF00FF

    /**
     * Order matters, since a code point is base plus index here; inserting an entry shifts every
     * later code point.
     */
    private val ONSETS = "Z B C CH DD D PH G GI H KH L M N NG NH R S T TH TR V X".split(" ")
    private val NUCLEI = "A OW AW AA EE E I IEE OO O U UOO UW UWOW OA UOW OAW UAA UEE OE UY UYEE".split(" ")
    private val CODAS = "U I M N NG NH P T C CH".split(" ")
    private val ONSET = mapOf(
        "b" to "B", "c" to "C", "k" to "C", "q" to "C", "ch" to "CH", "d" to "D", "đ" to "DD",
        "g" to "G", "gh" to "G", "gi" to "GI", "h" to "H", "kh" to "KH", "l" to "L", "m" to "M",
        "n" to "N", "ng" to "NG", "ngh" to "NG", "nh" to "NH", "ph" to "PH", "r" to "R", "s" to "S",
        "t" to "T", "th" to "TH", "tr" to "TR", "v" to "V", "x" to "X", "f" to "PH", "j" to "TR", "w" to "V",
        "z" to "D", "" to "Z",
    )
    private val SHAPE = mapOf(
        "Z" to "_", "B" to "b", "C" to "c", "CH" to "ch", "DD" to "d", "D" to "dz", "PH" to "ph",
        "G" to "g", "GI" to "gi", "H" to "h", "KH" to "kh", "L" to "l", "M" to "m", "N" to "n",
        "NG" to "ng", "NH" to "nh", "R" to "r", "S" to "s", "T" to "t", "TH" to "th", "TR" to "tr",
        "V" to "v", "X" to "x",
    )
    private val NUC = mapOf(
        "a" to "A", "ơ" to "OW", "ă" to "AW", "â" to "AA", "ê" to "EE", "e" to "E", "i" to "I", "y" to "I",
        "iê" to "IEE", "ia" to "IEE", "yê" to "IEE", "ya" to "IEE", "ô" to "OO", "o" to "O", "u" to "U",
        "uô" to "UOO", "ua" to "UOO", "ư" to "UW", "ươ" to "UWOW", "ưa" to "UWOW", "oa" to "OA",
        "uơ" to "UOW", "oă" to "OAW", "uâ" to "UAA", "uê" to "UEE", "oe" to "OE", "uy" to "UY",
        "uyê" to "UYEE", "uya" to "UYEE",
    )
    /**
     * Used instead of NUC when the onset is "q" and the glide "u", keyed by the vowel alone; for
     * example, vowel "a" gives OA under onset C.
     */
    private val QU = mapOf(
        "ô" to "UAA", "a" to "OA", "ơ" to "UOW", "ă" to "OAW", "â" to "UAA", "e" to "OE", "ê" to "UEE",
        "i" to "UY", "y" to "UY", "yê" to "UYEE", "iê" to "UYEE", "ya" to "UYEE", "ia" to "UYEE",
    )
    private val CODA = mapOf(
        "m" to "M", "n" to "N", "ng" to "NG", "nh" to "NH", "p" to "P", "t" to "T", "c" to "C", "ch" to "CH",
        "i" to "I", "y" to "I", "o" to "U", "u" to "U",
    )
    private val TONE = mapOf("sac" to 1, "huyen" to 2, "hoi" to 3, "nga" to 4, "nang" to 5)
    private val SPELL = mapOf(
        "A" to "a", "OW" to "ơ", "AW" to "ă", "AA" to "â", "EE" to "ê", "E" to "e", "I" to "i",
        "IEE" to "iê", "OO" to "ô", "O" to "o", "U" to "u", "UOO" to "uô", "UW" to "ư", "UWOW" to "ươ",
        "OA" to "oa", "UOW" to "uơ", "OAW" to "oă", "UAA" to "uâ", "UEE" to "uê", "OE" to "oe",
        "UY" to "uy", "UYEE" to "uyê",
    )
    private val CODA_SPELL = mapOf(
        "M" to "m", "N" to "n", "NG" to "ng", "NH" to "nh", "P" to "p", "T" to "t", "C" to "c", "CH" to "ch",
    )
    private val TONE_MARKS = Regex("[\u0323\u0300\u0301\u0303\u0309]")

    /**
     * Decomposes to NFD so the five tone diacritics become separate marks, drops them, then
     * recomposes; for example, ế loses its acute and becomes ê, keeping the circumflex that
     * selects the nucleus.
     */
    private fun noTone(s: String): String {
        val d = Normalizer.normalize(s, Normalizer.Form.NFD)
        val bare = TONE_MARKS.replace(d, "")
        return Normalizer.normalize(bare, Normalizer.Form.NFC)
    }

    /**
     * For example, onset T, nucleus A, coda N, tone 1 and stacked give U+F00E4, U+F00D0, U+F00E9,
     * U+F00D1, U+F0102, U+F0109.
     */
    private fun encode(onset: String, nucleus: String, coda: String?, toneIn: Int, stacked: Boolean, ngang: Boolean): String {
        val sb = StringBuilder(chr(ONSET_BASE + ONSETS.indexOf(onset)))
        sb.append(chr(A5))
        sb.append(chr(NUCLEUS_BASE + NUCLEI.indexOf(nucleus)))
        var tone = toneIn
        if (tone == 0 && ngang) tone = 6
        // The second separator appears only when something follows the nucleus, so an open
        // toneless syllable is three code points.
        if (stacked && (coda != null || tone != 0)) sb.append(chr(A5 + 1))
        if (coda != null) sb.append(chr(CODA_BASE + CODAS.indexOf(coda)))
        if (tone != 0) sb.append(chr(TONE_BASE + tone - 1))
        return sb.toString()
    }

    data class Options(val stacked: Boolean = true, val ngang: Boolean = false)

    /**
     * Returns null when the parser rejects the word or any part lacks a table entry; an unknown
     * tone name becomes 0, meaning no tone code.
     */
    fun word(w: String, parser: VietnameseParser, opt: Options = Options()): String? {
        val p = parser.parse(w) ?: return null
        val onset = ONSET[p.onset] ?: return null
        val vowel = noTone(p.vowel)
        val glide = p.glide
        val nucleus = (if (p.onset == "q" && glide == "u") QU[vowel] else NUC[glide + vowel])
            ?: return null
        val coda = if (p.coda.isEmpty()) null else CODA[p.coda] ?: return null
        val tone = TONE[p.tone] ?: 0
        return encode(onset, nucleus, coda, tone, opt.stacked, opt.ngang)
    }

    /**
     * Groups: 1 onset, 2 nucleus, 3 coda, 4 tone after a coda, 5 tone without a coda; the A5 + 1
     * separator is optional here.
     */
    val SYL = Regex("([\\x{F00D2}-\\x{F00E8}])\\x{F00D0}([\\x{F00E9}-\\x{F00FE}])(?:\\x{F00D1}?([\\x{F00FF}-\\x{F0108}])([\\x{F0109}-\\x{F010E}])?|\\x{F00D1}?([\\x{F0109}-\\x{F010E}]))?")
    private val BETWEEN = Regex("([\\x{F00D2}-\\x{F010E}]) (?=[\\x{F00D2}-\\x{F010E}])")

    private val LATIN_RUN = Regex("[\\p{script=Latin}\\p{M}]+")

    /**
     * Unlike SYL, a coda joins the cell only after the A5 + 1 separator; a lone nucleus, a coda
     * with an optional tone, or a lone tone also counts as a cell.
     */
    val CELL = Regex("[\\x{F00D2}-\\x{F00E8}](?:\\x{F00D0}[\\x{F00E9}-\\x{F00FE}](?:\\x{F00D1}(?:[\\x{F00FF}-\\x{F0108}][\\x{F0109}-\\x{F010E}]?|[\\x{F0109}-\\x{F010E}])|[\\x{F0109}-\\x{F010E}])?)?|[\\x{F00E9}-\\x{F00FE}]|[\\x{F00FF}-\\x{F0108}][\\x{F0109}-\\x{F010E}]?|[\\x{F0109}-\\x{F010E}]")
    val CELL_ANY = Regex(CELL.pattern + "|[\\x{F00D0}\\x{F00D1}]|(?s:.)")
}
