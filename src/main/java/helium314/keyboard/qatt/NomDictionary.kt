package helium314.keyboard.qatt

import java.io.Reader
import java.text.Normalizer

/**
 * A Nôm dictionary: reading → glyph rows loaded from TSV ([load]), searched by the reading
 * the user types.
 *
 * Lookup is a prefix match over the sorted folded reading keys:
 *  - **letters** must equal the entry's letters, except that a letter typed bare (as its
 *    fold) also matches a marked one, which only drops the match out of EXACT,
 *  - **tones** that are typed must equal the tone of the syllable they fall in; untyped
 *    tones are free,
 *  - EXACT matches rank first, then fewer remaining letters, then the usage score, then the
 *    reading's sort key, then load order.
 */
class NomDictionary {
    /** One committable result: a glyph, its reading (syllables space-separated), and whether
     *  the row marked it as defined. */
    data class Candidate(val glyph: String, val reading: String, val defined: Boolean)

    private class Key(
        val fold: String, val letters: List<String>, val syl: IntArray, val tones: IntArray,
        val toneAt: List<Pair<Int, Int>>, val sort: String,
    )

    /** [order] is the load order of the row, used as the last tie-breaker. */
    private class Entry(val key: String, val glyph: String, val defined: Boolean, val order: Int)

    private class Scored(val entry: Entry, val exact: Boolean, val rest: Int, val score: Int, val sort: String)

    private val byFold = HashMap<String, ArrayList<Entry>>()
    private val info = HashMap<String, Key>()
    private val pairs = HashSet<String>() // word:glyph pairs already in
    private var keys: List<String>? = null // folds, sorted — the prefix-match skeleton

    /** Feed a TSV `reading<TAB>glyphs` (space-separated glyphs, a trailing `!` marks a defined
     *  one). Multiple files accumulate and repeated pairs are skipped. */
    fun load(reader: Reader): NomDictionary {
        reader.buffered().use { r ->
            for (line in r.lineSequence()) {
                val tab = line.indexOf('\t')
                if (tab <= 0) continue
                val word = Normalizer.normalize(line.substring(0, tab), Normalizer.Form.NFC)
                val key = info.getOrPut(word) { searchKey(word) }
                val rows = byFold.getOrPut(key.fold) { ArrayList() }
                for (t in line.substring(tab + 1).split(' ')) {
                    if (t.isEmpty()) continue
                    val d = t.endsWith("!")
                    val g = if (d) t.dropLast(1) else t
                    // order is the running pair count, so it keeps rising across several loads.
                    if (g.isNotEmpty() && pairs.add("$word:$g")) rows.add(Entry(word, g, d, pairs.size))
                }
            }
        }
        // New folds may have been added, so the sorted list must be rebuilt.
        keys = null // rebuilt lazily
        return this
    }

    /**
     * Prefix-match the reading the typist is part-way through. Letters align left-to-right,
     * typed tones must match their syllable, and a bare typed letter also matches its marked
     * forms (but then the match is not exact).
     */
    fun candidates(prefix: String, usage: Map<String, Int>, limit: Int): List<Candidate> {
        val keys = this.keys ?: byFold.keys.sorted().also { this.keys = it }
        val typed = searchKey(prefix.lowercase())
        val n = typed.letters.size
        // An empty prefix has no letters, and w.syl[n - 1] below needs n >= 1.
        if (n == 0) return emptyList()
        var lo = 0; var hi = keys.size
        // Lower-bound search: all folds starting with typed.fold are contiguous from lo in the
        // sorted list.
        while (lo < hi) { val mid = (lo + hi) ushr 1; if (keys[mid] < typed.fold) lo = mid + 1 else hi = mid }
        val out = ArrayList<Scored>()
        var i = lo
        while (i < keys.size && keys[i].startsWith(typed.fold)) {
            val rows = byFold.getValue(keys[i])
            for (e in rows) {
                val w = info.getValue(e.key)
                var lettersOk = true
                var exact = true
                for (j in 0 until n) {
                    if (w.letters[j] != typed.letters[j]) {
                        exact = false
                        // A typed letter that is itself marked must match exactly. Only a bare
                        // one, where letter equals fold, may stand for a marked form; a typed "đ"
                        // folds to "d", so it is never bare.
                        if (typed.letters[j] != typed.fold[j].toString()) { lettersOk = false; break }
                    }
                }
                if (!lettersOk) continue
                val typedTone = HashMap<Int, Int>()
                // Typed tones are recorded by letter index and mapped onto the entry's syllable at
                // that index, so the tone applies to the whole syllable it falls in.
                for ((idx, t) in typed.toneAt) typedTone[w.syl[idx]] = t
                if (typedTone.any { (syl, t) -> w.tones[syl] != t }) continue
                // Exact also needs every syllable reached so far to carry the same tone, with
                // untyped counting as 0. Typed "ma" against "má" stays a match but drops out of
                // EXACT.
                if (exact) for (s in 0..w.syl[n - 1]) if ((typedTone[s] ?: 0) != w.tones[s]) { exact = false; break }
                val used = usage[e.glyph] ?: 0
                // Defined rows always outrank the same usage undefined: used 3 scores 8 if
                // defined, else 3.
                out.add(Scored(e, exact, w.letters.size - n, if (e.defined) (used + 1) * 2 else used, w.sort))
            }
            i++
        }
        // A glyph can appear under several readings: keep its best-ranked one.
        val seen = HashSet<String>()
        val ranked = out.sortedWith(
            compareByDescending<Scored> { it.exact }
                .thenBy { it.rest }
                .thenByDescending { it.score }
                .thenBy { it.sort }
                .thenBy { it.entry.order }
        )
        // Dedup runs after sorting so each glyph keeps its best rank, and limit counts distinct
        // glyphs.
        return ranked.filter { seen.add(it.entry.glyph) }.take(limit)
            .map { Candidate(it.entry.glyph, readingOf(it.entry.key), it.entry.defined) }
    }

    /**
     * Look up a whole pasted word or phrase: lowercase and drop spaces, hyphens and
     * apostrophes, then [candidates] from the start.
     */
    fun lookup(word: String, usage: Map<String, Int>, limit: Int): List<Candidate> {
        val joined = word.lowercase().replace(Regex("[\\s\\-']"), "")
        return if (joined.isEmpty()) emptyList() else candidates(joined, usage, limit)
    }

    companion object {
        private val UPPER = Regex("(\\p{Lu})")
        private val TONE = mapOf('\u0301' to 1, '\u0300' to 2, '\u0309' to 3, '\u0303' to 4, '\u0323' to 5)
        /**
         * Orders marked forms after the bare letter in the sort key, e.g. a=0, ă=1, â=2.
         */
        private val VARIANT = mapOf("ă" to 1, "â" to 2, "đ" to 1, "ê" to 1, "ô" to 1, "ơ" to 2, "ư" to 1)

        /** Splits a stored key at its uppercase syllable starts into a lowercase reading. */
        fun readingOf(key: String): String = UPPER.replace(key, " $1").trim().lowercase()

        // Uppercase letters mark a new syllable.
        private fun searchKey(word: String): Key {
            val fold = StringBuilder(); val variants = StringBuilder(); val letters = ArrayList<String>()
            val syl = ArrayList<Int>(); val tones = arrayListOf(0); val toneAt = ArrayList<Pair<Int, Int>>()
            var s = 0
            var i = 0
            val nfc = Normalizer.normalize(word, Normalizer.Form.NFC)
            while (i < nfc.length) {
                val cp = nfc.codePointAt(i)
                val ch = String(Character.toChars(cp))
                i += Character.charCount(cp)
                // The first letter never opens a syllable, so an uppercase start still counts as
                // syllable 0.
                if (letters.isNotEmpty() && Character.isUpperCase(cp)) { s++; tones.add(0) }
                val d = Normalizer.normalize(ch, Normalizer.Form.NFD) // tones & marks → combining marks
                val bi = Character.charCount(d.codePointAt(0)) // the base char: 1 code unit, or 2 off the BMP
                val base = d.substring(0, bi)
                var tone = 0; val mark = StringBuilder()
                // Only tone marks are taken out; other combining marks stay in the letter. A later
                // tone mark overrides an earlier one.
                for (c in d.substring(bi)) TONE[c]?.let { tone = it } ?: mark.append(c)
                val letter = Normalizer.normalize("$base$mark", Normalizer.Form.NFC).lowercase()
                if (tone != 0) { tones[s] = tone; toneAt.add(letters.size to tone) }
                // NFD leaves "đ" whole, so it is folded to "d" by hand; otherwise typing "d" could
                // never reach it.
                fold.append(if (letter == "đ") "d" else base.lowercase())
                variants.append(VARIANT[letter] ?: 0)
                letters.add(letter); syl.add(s)
            }
            // Sort key: folded letters, then the vowel-mark series, then the tone of each syllable.
            val sort = "$fold\u0000$variants\u0000${tones.joinToString("")}"
            return Key(fold.toString(), letters, syl.toIntArray(), tones.toIntArray(), toneAt, sort)
        }
    }
}
