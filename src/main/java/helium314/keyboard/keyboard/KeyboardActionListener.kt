package helium314.keyboard.keyboard

/** Receives what the keyboard view types. */
interface KeyboardActionListener {
    /** A key's code (see [Keyboard]); repeats of a held key come with [isKeyRepeat] set. */
    fun onCodeInput(code: Int, isKeyRepeat: Boolean)

    fun onTextInput(text: String)
}
