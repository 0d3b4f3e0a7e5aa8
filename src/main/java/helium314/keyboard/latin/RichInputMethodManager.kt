package helium314.keyboard.latin

import android.view.inputmethod.InputMethodSubtype
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.locale
import java.util.Locale

/** A subtype as the keyboard uses it. */
class RichInputMethodSubtype(val rawSubtype: InputMethodSubtype)

/** Keeps the current subtype: the first enabled one until [LatinIME] switches to another. */
class RichInputMethodManager private constructor() {
    private var current: InputMethodSubtype? = null

    val currentSubtype: RichInputMethodSubtype
        get() = RichInputMethodSubtype(current ?: SubtypeSettings.getEnabledSubtypes(true).first())

    val currentSubtypeLocale: Locale get() = currentSubtype.rawSubtype.locale()

    fun setCurrentSubtype(subtype: InputMethodSubtype) { current = subtype }

    companion object {
        private val instance = RichInputMethodManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
