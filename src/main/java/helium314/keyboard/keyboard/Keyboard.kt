package helium314.keyboard.keyboard

import android.graphics.RectF
import android.view.inputmethod.InputMethodSubtype
import helium314.keyboard.latin.utils.locale

/** The keys of one keyboard, row by row. A key's width is in tenths of the keyboard's width. */
class Keyboard(val subtype: InputMethodSubtype, val rows: List<List<Key>>) {
    class Key(val code: Int, val label: String, val width: Float = 1f) {
        /** Where the key lies in the view, set when the view lays the keyboard out. */
        val bounds = RectF()
    }

    companion object {
        const val CODE_ENTER = 10
        const val CODE_SPACE = 32
        const val CODE_DELETE = -7
        const val CODE_LANGUAGE_SWITCH = -227

        /**
         * The qwerty keyboard of the subtype: letters, delete, space (labelled with the language)
         * and enter, and the language key when [languageKey] is raised.
         */
        fun qwerty(subtype: InputMethodSubtype, languageKey: Boolean): Keyboard {
            val locale = subtype.locale()
            val letters = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm").map { row -> row.map { Key(it.code, it.toString()) } }
            val bottom = listOfNotNull(
                Key(CODE_LANGUAGE_SWITCH, locale.language.uppercase(), 1.5f).takeIf { languageKey },
                Key(CODE_SPACE, locale.getDisplayName(locale), 5f),
                Key(CODE_ENTER, "⏎", 1.5f),
            )
            return Keyboard(subtype, listOf(letters[0], letters[1], letters[2] + Key(CODE_DELETE, "⌫", 1.5f), bottom))
        }
    }
}
