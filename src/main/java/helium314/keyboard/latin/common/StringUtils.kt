package helium314.keyboard.latin.common

object StringUtils {
    /** The code point as a string of one or, for a supplementary character, two chars. */
    @JvmStatic
    fun newSingleCodePointString(codePoint: Int): String = String(Character.toChars(codePoint))
}
