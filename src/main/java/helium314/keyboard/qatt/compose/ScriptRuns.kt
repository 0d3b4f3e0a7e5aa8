/*
 * Classifies a code point into a script by matching it against fixed, non-overlapping ranges.
 */
package helium314.keyboard.qatt.compose

/** Tells which script a code point belongs to. */
internal object ScriptRuns {
    /**
     * For example, 0xF00B1 gives CJK, while 0xF00A4 lies in no listed range and gives OTHER.
     */
    fun scriptOf(cp: Int): Script = when (cp) {
        in 0xF0000..0xF00A3 -> Script.QATT
        in 0xF00D0..0xF010E -> Script.PA
        in 0xF00B0..0xF00B2 -> Script.CJK

        in 0x2E80..0x9FFF, in 0xF900..0xFAFF, in 0xFE30..0xFE4F,
        in 0xFF00..0xFFEF, in 0x20000..0x3FFFF,
            -> Script.CJK

        else -> Script.OTHER
    }
}
