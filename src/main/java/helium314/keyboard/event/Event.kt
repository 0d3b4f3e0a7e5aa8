package helium314.keyboard.event

/**
 * A key press. A character key has its code point and no key code; a functional key (delete,
 * language switch) has a negative key code and no code point.
 */
class Event private constructor(val codePoint: Int, val keyCode: Int, val isKeyRepeat: Boolean) {
    val isFunctionalKeyEvent: Boolean get() = codePoint == NOT_A_CODE_POINT

    companion object {
        const val NOT_A_CODE_POINT = -1
        const val NOT_A_KEY_CODE = 0

        /** A positive code is a code point, anything else a key code. */
        @JvmStatic
        fun createSoftwareKeypressEvent(code: Int, isKeyRepeat: Boolean): Event =
            if (code > 0) Event(code, NOT_A_KEY_CODE, isKeyRepeat) else Event(NOT_A_CODE_POINT, code, isKeyRepeat)
    }
}
