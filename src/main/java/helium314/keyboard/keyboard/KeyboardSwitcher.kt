package helium314.keyboard.keyboard

import helium314.keyboard.latin.RichInputMethodManager
import helium314.keyboard.qatt.compose.ComposeController

/** Builds the keyboard for the current subtype and sets it on the keyboard view. */
class KeyboardSwitcher private constructor() {
    private var view: MainKeyboardView? = null

    fun setKeyboardView(view: MainKeyboardView) {
        this.view = view
        reloadKeyboard()
    }

    /** The language key shows while the compose field raises it. */
    fun reloadKeyboard() {
        view?.keyboard = Keyboard.qwerty(RichInputMethodManager.getInstance().currentSubtype.rawSubtype, ComposeController.fieldLanguageKey)
    }

    companion object {
        private val instance = KeyboardSwitcher()

        @JvmStatic
        fun getInstance() = instance
    }
}
