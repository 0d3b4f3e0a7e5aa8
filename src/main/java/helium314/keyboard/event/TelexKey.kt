package helium314.keyboard.event

import helium314.keyboard.qatt.nfc
import helium314.keyboard.qatt.nfd

/**
 * Telex composition for Vietnamese, stateless: every key is applied to the text before the cursor.
 *
 * Only the last word of the context is rewritten: the run of Latin letters (and combining marks)
 * at its end. Spaces, newlines, other scripts and private-use glyph code points end the word, so
 * earlier words and converted cells are never touched.
 *
 * Keys:
 * - `aa` → â, `ee` → ê, `oo` → ô, `dd` → đ (the onset d), `aw` → ă, `ow` → ơ, `uw` → ư, and
 *   `uow`/`uwo`/`uwow` → ươ. A `w` on a word with no vowel yet (or alone) appends ư; on a word whose
 *   vowels cannot take it, it is not transformed. A mark key may
 *   come after the final consonant too ("tieng" + e → "tiêng").
 * - Tones `s` sắc, `f` huyền, `r` hỏi, `x` ngã, `j` nặng; `z` removes the tone.
 * - Typing a key again undoes it and leaves the key letter: "ass" → "as", "aaa" → "aa",
 *   "ddd" → "dd", "aww" → "aw".
 *
 * Tone placement follows the modern convention: a vowel with a diacritic (ă â ê ô ơ ư) takes the
 * tone, the last of them in ươ; otherwise a single vowel, the last vowel before a final consonant,
 * the middle of three vowels, the second of "oa", "oe", "uy" ("hoà", "khoẻ", "thuý") and the first
 * of any other pair ("mùa", "mía", "tài"). The u of "qu" and the i of "gi" before another vowel
 * belong to the onset ("quý", "già").
 *
 * A transformation happens only when the word stays a plausible syllable (known onset, vowel
 * group and final consonant), so most foreign words pass through untouched. Letter case is kept
 * and the result is NFC.
 */
object TelexKey {
    private const val NONE = ' '
    private const val HAT = '\u0302'
    private const val BREVE = '\u0306'
    private const val HORN = '\u031B'
    private const val STROKE = 'đ'
    /** Combining marks for tones 1..5, in the order of [TONE_KEYS]. */
    private const val TONE_MARKS = "\u0301\u0300\u0309\u0303\u0323"
    private const val TONE_KEYS = "sfrxj"
    private const val VOWELS = "aeiouy"

    private val ONSETS = ("b c ch d đ g gh gi h k kh l m n ng ngh nh p ph q qu r s t th tr v x f j w z")
        .split(" ").toSet() + ""
    private val CODAS = "c ch m n ng nh p t".split(" ").toSet() + ""
    /** Vowel groups, plus the halfway forms met while typing (ie, uo, uoi, …). */
    private val NUCLEI = ("a ă â e ê i o ô ơ u ư y ai ao au ay âu ây eo êu ia iê iu oa oă oe oi ôi ơi oo " +
        "ua uâ uê ui uô uơ uy ưa ưi ươ ưu yê iêu oai oay oeo uây uôi uya uyê uyu ươi ươu yêu " +
        "ie ye uo ưo uoi ưoi uou ưou ieu yeu uye").split(" ").toSet()

    /** One letter: lowercase ASCII [base], its [mark] (hat, breve, horn, stroke or none), its case. */
    private class Letter(val base: Char, var mark: Char, val upper: Boolean) {
        val vowel get() = base in VOWELS
    }

    /** A word as letters plus one tone (0 none, 1..5 as in [TONE_KEYS]). */
    private class Word(val letters: MutableList<Letter>, var tone: Int)

    /**
     * Applies Telex [key] (one letter) to the last word of [context]. Returns the whole new
     * context, or null when the key is not transformed and should be inserted as typed.
     */
    @JvmStatic
    fun key(context: CharSequence, key: String): String? {
        if (key.length != 1 || key[0].lowercaseChar() !in 'a'..'z') return null
        var start = context.length
        while (start > 0) {
            val cp = Character.codePointBefore(context, start)
            val mark = Character.getType(cp) == Character.NON_SPACING_MARK.toInt()
            // Private-use glyphs are not letters, so they end the word as well.
            val latin = Character.isLetter(cp) && Character.UnicodeScript.of(cp) == Character.UnicodeScript.LATIN
            if (!mark && !latin) break
            start -= Character.charCount(cp)
        }
        val text = nfc(context.substring(start))
        val word = parse(text) ?: return null
        val out = transform(word, key[0].lowercaseChar(), key[0].isUpperCase()) ?: return null
        // Same as inserting the letter, e.g. a plain letter on a word whose tone stays put.
        return if (out == nfc(text + key)) null else context.substring(0, start) + out
    }

    private fun transform(w: Word, k: Char, upper: Boolean): String? {
        val ls = w.letters
        val typed = Letter(k, NONE, upper)
        val toneKey = TONE_KEYS.indexOf(k) + 1
        when {
            toneKey > 0 -> {
                if (ls.none { it.vowel }) return null
                if (w.tone == toneKey) { w.tone = 0; ls += typed; return render(w) }
                w.tone = toneKey
                return if (valid(ls)) render(w) else null
            }
            k == 'z' && w.tone != 0 -> { w.tone = 0; return render(w) }
            k == 'd' && ls.isNotEmpty() && ls[0].base == 'd' && (ls.size == 1 || ls[1].vowel) -> {
                if (ls[0].mark == STROKE) { ls[0].mark = NONE; ls += typed; return render(w) }
                ls[0].mark = STROKE
                return if (valid(ls)) render(w) else null
            }
            k in "aeo" -> {
                val t = nucleus(ls).lastOrNull { ls[it].base == k }
                if (t != null) {
                    if (ls[t].mark == HAT) { ls[t].mark = NONE; ls += typed; return render(w) }
                    ls[t].mark = HAT
                    return if (valid(ls)) render(w) else null
                }
            }
            k == 'w' -> return horn(w, typed)
        }
        // A plain letter matters only when it moves the tone, e.g. "hó" + a → "hoá".
        if (w.tone == 0) return null
        ls += typed
        return if (valid(ls)) render(w) else null
    }

    /** The w key: ươ, then undo, then ă/ơ/ư, else ư on a word without vowels. */
    private fun horn(w: Word, typed: Letter): String? {
        val ls = w.letters
        val n = nucleus(ls)
        val uo = n.indices.firstOrNull { i ->
            i + 1 < n.size && ls[n[i]].base == 'u' && ls[n[i + 1]].base == 'o' &&
                !(ls[n[i]].mark == HORN && ls[n[i + 1]].mark == HORN)
        }
        if (uo != null) {
            ls[n[uo]].mark = HORN; ls[n[uo + 1]].mark = HORN
        } else if (n.any { ls[it].mark == HORN || ls[it].mark == BREVE }) {
            n.forEach { if (ls[it].mark == HORN || ls[it].mark == BREVE) ls[it].mark = NONE }
            ls += typed
            return render(w)
        } else {
            // "oa" takes the breve on a ("hoặc"); otherwise the first a, o or u gets its mark.
            val oa = n.indices.firstOrNull { it + 1 < n.size && ls[n[it]].base == 'o' && ls[n[it + 1]].base == 'a' }
            val t = if (oa != null) n[oa + 1] else n.firstOrNull { ls[it].base in "aou" }
            when {
                t != null -> ls[t].mark = if (ls[t].base == 'a') BREVE else HORN
                ls.none { it.vowel } -> ls += Letter('u', HORN, typed.upper)
                else -> return null
            }
        }
        return if (valid(ls)) render(w) else null
    }

    /** Indices of the last vowel group, without the u of "qu" and the i of "gi" before a vowel. */
    private fun nucleus(ls: List<Letter>): List<Int> {
        val end = ls.indexOfLast { it.vowel } + 1
        if (end == 0) return emptyList()
        var start = end
        while (start > 0 && ls[start - 1].vowel) start--
        if (end - start > 1 && start == 1 &&
            (ls[0].base == 'q' && ls[1].base == 'u' || ls[0].base == 'g' && ls[1].base == 'i')
        ) start++
        return (start until end).toList()
    }

    /** Index of the letter that carries the tone, or -1 without vowels. */
    private fun tonePosition(ls: List<Letter>): Int {
        val n = nucleus(ls)
        if (n.isEmpty()) return -1
        n.lastOrNull { ls[it].mark != NONE }?.let { return it }
        return when {
            n.size == 1 -> n[0]
            n.last() < ls.size - 1 -> n.last()
            n.size == 3 -> n[1]
            "${ls[n[0]].base}${ls[n[1]].base}" in setOf("oa", "oe", "uy") -> n[1]
            else -> n[0]
        }
    }

    /** True when the letters read as onset + vowel group + final consonant, or as an onset alone. */
    private fun valid(ls: List<Letter>): Boolean {
        val n = nucleus(ls)
        val s = ls.joinToString("") { spell(it).lowercase() }
        if (n.isEmpty()) return s in ONSETS
        return s.substring(0, n[0]) in ONSETS && s.substring(n[0], n.last() + 1) in NUCLEI &&
            s.substring(n.last() + 1) in CODAS
    }

    private fun spell(l: Letter): String = when (l.mark) {
        STROKE -> "đ"
        NONE -> l.base.toString()
        else -> nfc("${l.base}${l.mark}")
    }.let { if (l.upper) it.uppercase() else it }

    private fun render(w: Word): String {
        val at = if (w.tone == 0) -1 else tonePosition(w.letters)
        return nfc(w.letters.withIndex().joinToString("") { (i, l) ->
            if (i == at) spell(l) + TONE_MARKS[w.tone - 1] else spell(l)
        })
    }

    /** Splits an NFC word into letters and tone; null if it holds a non-Vietnamese letter or two tones. */
    private fun parse(word: String): Word? {
        val letters = ArrayList<Letter>()
        var tone = 0
        for (ch in word) {
            val d = nfd(ch.toString())
            val upper = d[0].isUpperCase()
            val b = d[0].lowercaseChar()
            val l = if (b == 'đ') Letter('d', STROKE, upper) else Letter(b, NONE, upper)
            if (l.base !in 'a'..'z') return null
            for (m in d.substring(1)) {
                val t = TONE_MARKS.indexOf(m) + 1
                when {
                    t > 0 && l.vowel && tone == 0 -> tone = t
                    m == HAT && l.base in "aeo" || m == BREVE && l.base == 'a' || m == HORN && l.base in "ou" ->
                        if (l.mark == NONE) l.mark = m else return null
                    else -> return null
                }
            }
            letters += l
        }
        return Word(letters, tone)
    }
}
