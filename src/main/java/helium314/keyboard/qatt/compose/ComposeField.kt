package helium314.keyboard.qatt.compose

import helium314.keyboard.event.TelexKey
import helium314.keyboard.qatt.NomDictionary
import helium314.keyboard.qatt.PaText
import helium314.keyboard.qatt.QattText
import helium314.keyboard.qatt.VietnameseParser

/**
 * A small Unicode editor — pure Kotlin, no Android — that composes Telex, converts words to
 * Pa, QATT or Nôm output, offers candidates, and edits by glyph.
 *
 * Editing is by **glyph**: [backspace]/[moveLeft]/… move & delete one [Cells] unit, so the editing
 * caret never lands inside a PUA cell.
 */
class ComposeField(
    private val parser: VietnameseParser,
    private val nom: NomDictionary,
    var settings: ComposeSettings,
) {
    private val sb = StringBuilder()
    var cursor = 0
        /**
         * The private setter would clash on the JVM with the public setCursor(Int) below, so it
         * gets its own name.
         */
        @JvmName("setCursorUnsnapped")
        private set
    var telex = true

    val text: String get() = sb.toString()
    val isEmpty: Boolean get() = sb.isEmpty()

    /** The letters at the cursor, stopping at any glyph unit. */
    val word: String get() {
        var i = cursor
        while (i > 0) {
            val cp = Character.codePointBefore(sb, i)
            // Non-letters and glyph code points end the word, so composing never reaches into a
            // converted cell.
            if (!Character.isLetter(cp) || Cells.isGlyph(cp)) break
            i -= Character.charCount(cp)
        }
        return sb.substring(i, cursor)
    }

    /** Start of the word at the cursor — where it begins. */
    val composingStart: Int get() = cursor - word.length

    /**
     * With letters right after the cursor, space inserts plain and no candidates are offered, so a
     * word is never converted in half.
     */
    private val insideWord: Boolean
        get() = cursor < sb.length &&
            Character.isLetter(Character.codePointAt(sb, cursor)) && !Cells.isGlyph(Character.codePointAt(sb, cursor))

    private fun insert(s: String) { sb.insert(cursor, s); cursor += s.length }

    /** Replace the composing word with [with], making sure a ruby marker precedes a Pa syllable. */
    private fun replaceWord(with: String) {
        val start = composingStart
        // A Pa syllable right after a CJK base gets the ruby marker U+F00B0 in front of it,
        // so base, marker and syllable form one ruby unit.
        val prelude = if (isPaSyllable(with) && start > 0 && isRubyBase(sb.codePointBefore(start))) {
            // U+F00B0 is supplementary, two UTF-16 units.
            String(Character.toChars(0xF00B0))
        } else {
            ""
        }
        sb.replace(start, cursor, prelude + with)
        // E.g. start 5, a 2-unit marker and a 3-unit syllable put the cursor at 10, after the
        // syllable.
        cursor = start + prelude.length + with.length
    }

    private fun isPaSyllable(s: String) = PaText.SYL.matches(s)

    /**
     * Same ranges as the base class of Cells.RUBY_UNIT; change both together.
     */
    private fun isRubyBase(cp: Int): Boolean =
        cp in 0x2E80..0xD7FF || cp in 0xF900..0xFAFF || cp in 0x20000..0x3FFFF

    /** Type a character. Letters compose through Telex; anything else inserts literally. */
    fun type(codePoint: Int) {
        if (telex && Character.isLetter(codePoint) && !Cells.isGlyph(codePoint)) {
            // Give Telex up to 30 chars before the cursor as context.
            val back = 30
            // Only start..cursor is rewritten; text after the cursor stays untouched.
            val start = maxOf(0, cursor - back)
            val ctx = sb.substring(start, cursor)
            val r = TelexKey.key(ctx, String(Character.toChars(codePoint)))
            // Null means Telex did not transform the key, so the letter is inserted as is.
            if (r != null) {
                sb.replace(start, cursor, r)
                cursor = start + r.length
                return
            }
        }
        insert(String(Character.toChars(codePoint)))
    }

    /** Type a string (the full keyboard's commit path). */
    fun type(s: String) {
        var i = 0
        // Walks by code point so a surrogate pair is typed once, not as two halves.
        while (i < s.length) { val cp = s.codePointAt(i); type(cp); i += Character.charCount(cp) }
    }

    /**
     * Space: converts the word before the cursor according to the space setting, or inserts a
     * plain space when there is no word, the cursor is inside a word, the mode is NONE or no
     * conversion is found.
     */
    fun space() {
        val w = word
        if (!telex || w.isEmpty() || insideWord) { insert(" "); return }
        val out = when (settings.space) {
            SpaceMode.NONE -> null
            SpaceMode.PA -> PaText.word(w, parser)
            SpaceMode.QATT -> QattText.word(w, parser)
            // Only the top Nôm match is used for space conversion.
            SpaceMode.NOM -> nom.lookup(w, settings.usage, 1).firstOrNull()?.glyph
        }
        // A converted word gets no trailing space; an unconverted one does.
        if (out != null) replaceWord(out) else insert(" ")
    }

    fun enter() = insert("\n")

    fun backspace() {
        if (cursor == 0) return
        val unitStart = Cells.startBefore(sb, cursor)
        // On a ruby unit, remove only the marker after the base, leaving base and reading.
        val ruby = Cells.RUBY_UNIT.find(sb, unitStart)?.takeIf { it.range.first == unitStart && it.value.length + unitStart == cursor }
        if (ruby != null) {
            val base = Character.charCount(sb.codePointAt(unitStart)) + unitStart
            // The marker is one two-unit code point after the base; removing it splits base from
            // reading, and the cursor shifts back by 2.
            sb.delete(base, base + 2); cursor -= 2; return
        }
        // Otherwise delete one whole glyph (its full PUA width) — never a partial cell.
        sb.delete(unitStart, cursor); cursor = unitStart
    }

    // Glyph-aware cursor motion: the editing caret only rests at cell boundaries, so it can never land
    // inside a PUA cell. (Taps are snapped too, via [setCursor].)
    fun moveLeft() { if (cursor > 0) cursor = Cells.startBefore(sb, cursor) }
    fun moveRight() { if (cursor < sb.length) cursor = Cells.endAfter(sb, cursor) }
    fun moveToStart() { cursor = 0 }
    fun moveToEnd() { cursor = sb.length }
    /** Jump to [offset] (e.g. a tap), snapped to the nearest cell boundary so it never lands mid-cell. */
    fun setCursor(offset: Int) { cursor = Cells.snap(sb, offset.coerceIn(0, sb.length)) }

    /** Candidates for the current word — Pa, then QATT, then Nôm — de-duplicated by text. */
    fun allCandidates(): List<Candidate> {
        val w = word
        if (w.isEmpty() || insideWord) return emptyList()
        val out = LinkedHashMap<String, Candidate>()
        // The first added text wins, so Pa outranks QATT and Nôm for identical output; empty texts
        // are dropped.
        fun add(c: Candidate) { if (c.text.isNotEmpty() && !out.containsKey(c.text)) out[c.text] = c }
        if (settings.pa) PaText.word(w, parser)?.let { add(Candidate(Kind.PA, it)) }
        if (settings.qatt) QattText.word(w, parser)?.let { add(Candidate(Kind.QATT, it)) }
        if (settings.nom) nom.lookup(w, settings.usage, 60).forEach { add(Candidate(Kind.NOM, it.glyph, it.reading)) }
        return out.values.toList()
    }

    /** Accept the candidate at [index] (number-key pick) and return it. */
    fun pick(index: Int): Candidate? {
        // The list is rebuilt here, so index must refer to the list shown for the current word and
        // settings.
        val c = allCandidates().getOrNull(index) ?: return null
        replaceWord(c.text); return c
    }

    fun clear() { sb.setLength(0); cursor = 0 }
}
