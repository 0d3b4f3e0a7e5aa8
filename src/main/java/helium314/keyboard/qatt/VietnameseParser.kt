/*
 * Splits one Vietnamese syllable into onset, glide, vowel, coda and tone, and turns it into
 * comma-separated codes. parse lowercases the word in NFD form and removes its first tone mark. It
 * then strips off the onset, coda, glide and vowel in that order, and hands the pieces to
 * finalize. finalize builds a phonetic code directly from the mapping tables, plus two codes that
 * depend on the glyph table given to the constructor. The init block turns that table into two
 * maps, rhymes (glyph to code) and glyphs (code to glyph), and qattCode and hopCode read from
 * them.
 */
package helium314.keyboard.qatt

import kotlin.text.RegexOption

class VietnameseParser(table: List<List<String>>, private val decoding: String) {

    companion object {
        /**
         * Order matters: parse takes the first prefix that matches, so longer clusters such as
         * "ngh" must come before "ng" and "n".
         */
        private val ONSETS = listOf(
            "ngh", "ng", "nh", "gh", "ph", "th", "ch", "tr",
            "kh", "gi", "qu",
            "b", "c", "d", "đ", "g", "h", "k", "l", "m", "n",
            "p", "r", "s", "t", "v", "x",
            "f", "j", "w", "z"
        )
        /**
         * These are matched against the end of the text in list order, so "ng" is tried before "n"
         * and "ch" before "c".
         */
        private val CODAS = listOf("ng", "nh", "ch", "m", "n", "p", "t", "c")
        private val VALID_VOWELS = listOf(
            "ai", "ao", "au", "ay", "ây", "âu", "eo", "êu",
            "ia", "iê", "iêu", "iu", "oi", "ôi", "ơi", "ua", "uô", "uôi",
            "ui", "ưa", "ưi", "ươ", "ươi", "ươu", "ưu", "ya", "yê", "yêu",
            "yu", "a", "ă", "â", "e", "ê", "i", "o", "ô", "ơ", "u", "ư", "y"
        )

        private val QATT_ONSET_MAP = mapOf(
            "p" to "b", "đ" to "d", "d" to "dz", "ngh" to "ng",
            "q" to "c", "k" to "c", "gh" to "g", "gi" to "dz",
            "f" to "ph", "j" to "tr", "w" to "v", "z" to "dz"
        )

        /**
         * Table row r takes SHAPES[r] as its shape, so a table with more than 22 rows throws
         * IndexOutOfBoundsException.
         */
        private val SHAPES = "l z ng h g c tr d n t th nh ch dz x kh s r m b v ph".split(" ")

        /**
         * hopCode only handles rhymes listed here, and a value above 1 adds the shape as the
         * second field.
         */
        private val HOP_THU = mapOf("ong" to 2, "ung" to 3, "u\u00F4ng" to 4, "\u00F4ng" to 1)

        private val RHYME_SUBSTITUTES = mapOf("anh" to "\u01A1nh", "oanh" to "u\u01A1nh")
        /**
         * Captures an open diphthong at the end of a word, so lookup can also try the closed
         * spelling from OPEN_DIPHTHONG, e.g. "ua" becomes "uô".
         */
        private val OPEN_RE = Regex("^(.*?)(ia|ya|ua|ưa)$")
        private val OPEN_DIPHTHONG = mapOf("ia" to "iê", "ya" to "yê", "ua" to "uô", "ưa" to "ươ")

        /**
         * rhymeAndTone swaps a stop coda for its nasal twin, e.g. "ac" becomes "ang".
         */
        private val STOP_TWIN = mapOf("c" to "ng", "ch" to "nh", "t" to "n", "p" to "m")

        private val QATT_VOWEL_MAP = mapOf(
            "a" to "a", "ă" to "aw", "â" to "aw2", "e" to "e2", "ê" to "e",
            "i" to "i", "ia" to "i2", "iê" to "i2", "o" to "o2", "ơ" to "a2",
            "ô" to "o", "u" to "u", "ư" to "y", "ua" to "u2", "uô" to "u2",
            "ưa" to "y2", "ươ" to "y2", "y" to "i", "ya" to "i2", "yê" to "i2"
        )

        private val TONE_INT = mapOf("ngang" to 0, "sac" to 1, "huyen" to 2, "hoi" to 3, "nga" to 4, "nang" to 5)

        /**
         * The keys are combining marks, which only appear as separate characters once the text is
         * in NFD form.
         */
        private val DIACRITIC = mapOf(
            '\u0300' to "huyen", '\u0301' to "sac", '\u0309' to "hoi",
            '\u0303' to "nga", '\u0323' to "nang"
        )

        private val MARK = mapOf("sac" to "\u0301", "huyen" to "\u0300", "hoi" to "\u0309", "nga" to "\u0303", "nang" to "\u0323")
        private val BARE = mapOf("dz" to "d", "d" to "đ", "z" to "", "_" to "")
        private val BACK = mapOf("_" to "", "dz" to "d", "d" to "đ", "b" to "b", "c" to "c", "g" to "g", "ng" to "ng")
        private val OPEN = mapOf("iê" to "ia", "uyê" to "uya", "uô" to "ua", "ươ" to "ưa")
        private val STOP = mapOf("ng" to "c", "nh" to "ch", "n" to "t", "m" to "p")
    }

    /**
     * Fetches the table by name and throws IllegalArgumentException if the name is unknown.
     */
    constructor(decoding: String) : this(DECODINGS[decoding] ?: throw IllegalArgumentException("Unknown decoding: $decoding"), decoding)

    /**
     * The word lists are stored in NFD form so they match the decomposed text that parse works on.
     */
    private val onsets = ONSETS.map { nfd(it).lowercase() }
    private val codas = CODAS.map { nfd(it).lowercase() }
    private val vowels = VALID_VOWELS.map { nfd(it).lowercase() }
    /**
     * For rhymes, the first code seen for a glyph is kept; for glyphs, a later column with the
     * same code overwrites the earlier one.
     */
    private val rhymes = HashMap<String, String>()
    private val glyphs = HashMap<String, String>()

    init {
        // Each table row belongs to one shape; the first five columns get a numeric suffix starting at 2
        for ((r, row) in table.withIndex()) {
            // The "z" row is stored as "_", the same shape that finalize uses for a syllable with
            // no onset.
            val shape = SHAPES[r].let { if (it == "z") "_" else it }
            for ((s, glyph) in row.withIndex()) {
                if (glyph.isEmpty()) continue
                // Column 0 of row 0 gives "l2" and column 4 gives "l6"; columns from 5 on all
                // share the plain code "l".
                val sub = if (s < 5) "${s + 2}" else ""
                val code = shape + sub
                if (glyph !in rhymes) rhymes[glyph] = code
                glyphs[code] = glyph
            }
        }
    }

    fun parse(word: String): Parsed? {
        // Rejects a word that has f, j, w or z after its first letter, unless the word starts with
        // "gi".
        if (Regex("[fjwz]", RegexOption.IGNORE_CASE).containsMatchIn(word.drop(1)) &&
            !word.lowercase().startsWith("gi")
        ) return null

        var text = nfd(word).lowercase()
        var tone = "ngang"
        var toneChar = ""
        // Only the first tone mark is recorded and removed, e.g. "má" leaves "ma" with tone "sac";
        // a circumflex is not in DIACRITIC, so it stays in the text.
        for (ch in text) {
            val t = DIACRITIC[ch]
            if (t != null) { tone = t; toneChar = ch.toString(); text = text.replaceFirst(ch.toString(), ""); break }
        }

        var onset = ""; var glide = ""; var vowel = ""; var coda = ""
        for (o in onsets) {
            if (text.startsWith(o)) { onset = o; text = text.substring(o.length); break }
        }
        // A bare onset with level tone, e.g. "p", returns "b,,,0" for both codes and no hop code.
        if (onset.isNotEmpty() && onset != "gi" && text.isEmpty() && tone == "ngang") {
            val shape = QATT_ONSET_MAP[onset] ?: onset
            return Parsed("$shape,,,0", "$shape,,,0", null, onset, "", "", "", tone)
        }

        // After "gi" with only a coda, as in "gìn", the gi's i is the vowel.
        if (onset == "gi" && text in codas) text = "i" + text
        // spelling still holds the coda and is what the glyph lookups use; for "quân" it becomes
        // "uân".
        var spelling = nfc(text)
        if (onset == "qu") spelling = if (spelling == "a") "oa" else "u" + (if (spelling == "ôc") "âc" else spelling)
        if (onset == "gi" && spelling == "") spelling = "i"
        // Turning the onset into "q" after spelling is built lets QATT_ONSET_MAP turn it into "c",
        // with the u kept as the glide.
        if (onset == "qu") { onset = "q"; glide = "u" }

        // A coda is stripped only if something is left in front of it, so a word like "ng" is
        // never split into an empty vowel plus a coda.
        for (c in codas) {
            if (text.endsWith(c) && text.length > c.length) {
                text = text.substring(0, text.length - c.length)
                if (text.isNotEmpty()) { coda = c; break }
            }
        }

        // A u or o that starts a cluster which is not itself a vowel becomes the glide, e.g. "oa"
        // splits into glide "o" and vowel "a".
        if (text.length >= 2 && text !in vowels && (text.startsWith("u") || text.startsWith("o"))) {
            val g = text.substring(0, 1); val rest = text.substring(1)
            if (rest in vowels) { glide = g; vowel = rest; text = "" }
        } else if (text.isEmpty() && onset == "gi") {
            vowel = "i"
        }
        if (text != "" && text in vowels) { vowel = text; text = "" }

        // With no consonant coda, a final i, y, o or u moves into the coda, e.g. "ai" gives vowel
        // "a" and coda "i"; with "ay" or "au" the vowel becomes "ă".
        if (coda.isEmpty() && vowel.length > 1) {
            val last = vowel.last()
            if (last in "iyou") {
                coda = last.toString(); vowel = vowel.dropLast(1)
                if ((last == 'y' || last == 'u') && vowel == "a") vowel = "\u0103"
            }
        }

        // Parsing succeeds only if all of the text was used up and a vowel was found.
        if (text == "" && vowel != "") {
            return finalize(onset, glide, vowel, coda, tone, toneChar, spelling)
        }
        return null
    }

    private fun finalize(onset: String, glide: String, vowel: String, coda: String,
                         tone: String, toneChar: String, spelling: String): Parsed {
        // The tone mark goes after index p, e.g. "a" gives p=-1, which is clamped to 0, so the
        // result is "á"; for iê, uô, ươ and yê, p=2 puts the mark after the second letter.
        val vowelNfc = nfc(vowel)
        var p = vowelNfc.length - 2
        if (vowelNfc.take(2) in setOf("iê", "uô", "ươ", "yê")) p = 2
        if (p < 0) p = 0
        val vowelOut = nfc(vowelNfc.substring(0, minOf(p + 1, vowelNfc.length)) +
                toneChar + vowelNfc.substring(minOf(p + 1, vowelNfc.length)))

        // For "quốc" the parts are "c,wo,c,1", and the replaceFirst below turns that into
        // "c,waw2,c,1".
        val parts = listOf(
            QATT_ONSET_MAP[onset] ?: if (onset.isEmpty()) "_" else onset,
            (if (glide.isNotEmpty()) "w" else "") + (QATT_VOWEL_MAP[vowelNfc] ?: vowel),
            if (coda == "o") "u" else if (coda == "y") "i" else coda,
            (TONE_INT[tone] ?: 0).toString()
        )
        return Parsed(
            parts.joinToString(",").replaceFirst("c,wo,", "c,waw2,"),
            qattCode(onset, coda, tone, spelling),
            hopCode(onset, coda, tone, spelling),
            onset, glide, vowelOut, coda, tone
        )
    }

    /**
     * A stop coda gives the nasal rhyme and moves sac to 6 and nang to 7, e.g. "ac" with sac gives
     * ("ang", 6); other codas keep the spelling and a tone from 0 to 5.
     */
    private fun rhymeAndTone(coda: String, tone: String, spelling: String): Pair<String, Int> {
        var rhyme = spelling
        var t = TONE_INT[tone] ?: 0
        STOP_TWIN[coda]?.let { twin ->
            rhyme = rhyme.substring(0, maxOf(0, rhyme.length - coda.length)) + twin
            if (tone == "sac") t = 6 else if (tone == "nang") t = 7
        }
        return rhyme to t
    }

    /**
     * Returns null when no candidate rhyme is in the table; otherwise the result reads
     * "shape,code,,tone".
     */
    private fun qattCode(onset: String, coda: String, tone: String, spelling: String): String? {
        val (rhyme, t) = rhymeAndTone(coda, tone, spelling)
        val glyph = lookup(rhyme, onset) ?: return null
        val shape = QATT_ONSET_MAP[onset] ?: if (onset.isEmpty()) "_" else onset
        return listOf(shape, glyph, "", t.toString()).joinToString(",")
    }

    /**
     * Earlier candidates win, e.g. "ya" is tried as "ya", "ia", "yê", "iê" in that order.
     */
    private fun lookup(rhyme: String, onset: String): String? {
        val candidates = arrayListOf(rhyme)
        if (onset == "q" && rhyme.startsWith("u")) candidates.add("o" + rhyme.drop(1))
        for (r in candidates.toList()) if (r.startsWith("y")) candidates.add("i" + r.drop(1))
        for (r in candidates.toList()) RHYME_SUBSTITUTES[r]?.let { candidates.add(it) }
        for (r in candidates.toList()) {
            val m = OPEN_RE.find(r) ?: continue
            candidates.add(m.groupValues[1] + OPEN_DIPHTHONG.getValue(m.groupValues[2]))
        }
        for (r in candidates) rhymes[r]?.let { return it }
        return null
    }

    /**
     * Only for HOP_THU rhymes that have no glyph of their own, e.g. "ong" after "t" with level
     * tone gives "t2,t,,0", while "ông" gives "t1,,,0".
     */
    private fun hopCode(onset: String, coda: String, tone: String, spelling: String): String? {
        val (base, t) = rhymeAndTone(coda, tone, spelling)
        val thu = HOP_THU[base] ?: return null
        if (base in rhymes) return null
        val shape = QATT_ONSET_MAP[onset] ?: if (onset.isEmpty()) "_" else onset
        return if (thu > 1) {
            listOf("$shape$thu", shape, "", t.toString())
        } else {
            listOf("$shape$thu", "", "", t.toString())
        }.joinToString(",")
    }
}
