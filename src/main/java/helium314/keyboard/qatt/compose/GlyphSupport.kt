package helium314.keyboard.qatt.compose

/** Checks whether the system fonts can display given characters. */
object GlyphSupport {
    /** Sample characters for the enabled glyph sets, plus one CJK character. */
    fun probes(qatt: Boolean, pa: Boolean): List<String> = listOfNotNull(
        if (qatt) String(Character.toChars(0xF0007)) else null,   // Supplementary Private Use Area-A
        if (pa) String(Character.toChars(0xF00D2)) else null,     // Supplementary Private Use Area-A
        String(Character.toChars(0x219C2)),                       // CJK Extension B
    )

    /** Only code points from U+2E80 (CJK radicals) upward are checked. */
    private fun needsCheck(cp: Int) = cp >= 0x2E80

    /** True if hasGlyph accepts every distinct code point that needs a check (at most 200 are checked). */
    fun systemShows(
        text: String,
        hasGlyph: (String) -> Boolean,
    ): Boolean {
        var i = 0
        val seen = HashSet<Int>()
        // At most 200 distinct code points are checked; the rest of the text is assumed
        // displayable.
        while (i < text.length && seen.size < 200) {
            val cp = text.codePointAt(i)
            // Advances past both halves of a surrogate pair, so each code point is read once.
            i += Character.charCount(cp)
            // Code points below U+2E80 and repeats are skipped without calling hasGlyph.
            if (!needsCheck(cp) || !seen.add(cp)) continue
            if (!hasGlyph(String(Character.toChars(cp)))) return false
        }
        return true
    }

    /** Checks the text, or the probes if the text is empty. */
    fun systemShows(text: String, qatt: Boolean, pa: Boolean, hasGlyph: (String) -> Boolean): Boolean {
        // The CJK probe is always included, so empty text is never trivially accepted.
        if (text.isEmpty()) return probes(qatt, pa).all(hasGlyph)
        return systemShows(text, hasGlyph)
    }
}
