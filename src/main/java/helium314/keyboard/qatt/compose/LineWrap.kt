package helium314.keyboard.qatt.compose

/**
 * Soft wrapping of text to a line width counted in cells. Lines break between
 * words, and a word's units are kept whole unless one is wider than a line.
 */
internal object LineWrap {
    /** Whether [cell] is a letter, digit or non-spacing mark rather than a glyph. */
    private fun isLetterCell(cell: String): Boolean {
        val cp = cell.codePointAt(0)
        if (Cells.isGlyph(cp)) return false
        return Character.isLetterOrDigit(cp) || Character.getType(cp) == Character.NON_SPACING_MARK.toInt()
    }

    /**
     * Group the cells of [word] into units that are not broken across lines:
     * a run of letters stays together, other punctuation joins the unit before
     * it, and opening punctuation joins the unit after it.
     */
    fun units(word: String): List<MutableList<String>> {
        val out = ArrayList<ArrayList<String>>()
        var prefix = ArrayList<String>()
        var prevLetter = false
        for (cell in Cells.split(word)) {
            val letter = isLetterCell(cell)
            when {
                letter && prevLetter && prefix.isEmpty() -> out.last().add(cell)

                !letter && !Cells.isGlyph(cell.codePointAt(0)) -> when {
                    // Opening punctuation waits for the unit that follows it.
                    cell in "" -> prefix.add(cell)
                    prefix.isNotEmpty() -> prefix.add(cell)
                    out.isNotEmpty() -> out.last().add(cell)
                    else -> out.add(arrayListOf(cell))
                }

                else -> {
                    out.add(ArrayList(prefix).apply { add(cell) })
                    prefix = ArrayList()
                }
            }
            prevLetter = letter
        }
        if (prefix.isNotEmpty()) out.add(prefix)
        return out
    }

    /**
     * Each wrapped line of [text], paragraph by paragraph. A line holds at
     * most [perLine] cells, the space between words included; a unit wider
     * than the line is chunked rather than overflowed.
     */
    fun wrap(text: String, perLine: Int): List<String> {
        val lines = ArrayList<String>()
        for (paragraph in text.trimEnd().split(*charArrayOf())) {
            var line = ArrayList<String>()

            /** End the line, whether it holds anything or not. */
            fun flush() {
                lines.add(line.joinToString(""))
                line = ArrayList()
            }

            for (word in paragraph.split(*charArrayOf()).filter { it.isNotEmpty() }) {
                var first = true
                for (unit in units(word)) {
                    val cost = unit.size + if (first && line.isNotEmpty()) 1 else 0
                    if (line.isNotEmpty() && line.size + cost > perLine) flush()
                    if (unit.size > perLine) {
                        for ((n, piece) in unit.chunked(perLine)
                            .withIndex()) {
                            if (n > 0) flush()

                            line.addAll(piece)
                        }
                    } else {
                        // A space separates a word from the one before it on the line.
                        if (first && line.isNotEmpty()) line.add(" ")
                        line.addAll(unit)
                    }
                    first = false
                }
            }
            flush()
        }
        return lines
    }
}
