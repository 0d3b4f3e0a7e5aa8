package helium314.keyboard.latin

import android.inputmethodservice.InputMethodService
import android.view.inputmethod.EditorInfo
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat

/** The app's field, reached through the service's current input connection. */
class RichInputConnection(private val service: InputMethodService) {
    fun commitText(text: CharSequence, newCursorPosition: Int) {
        service.currentInputConnection?.commitText(text, newCursorPosition)
    }

    /** Commits an image or other content, granting the app read access; false if it was refused. */
    fun commitContent(info: InputContentInfoCompat, editorInfo: EditorInfo): Boolean {
        val connection = service.currentInputConnection ?: return false
        return InputConnectionCompat.commitContent(connection, editorInfo, info, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null)
    }

    /** Deletes the selection, or else the code point before the cursor. */
    fun deleteBackward() {
        val connection = service.currentInputConnection ?: return
        if (!connection.getSelectedText(0).isNullOrEmpty()) connection.commitText("", 1)
        else connection.deleteSurroundingTextInCodePoints(1, 0)
    }

    /** Performs the field's editor action, or adds a line where the field has none. */
    fun enter(editorInfo: EditorInfo?) {
        val connection = service.currentInputConnection ?: return
        val options = editorInfo?.imeOptions ?: 0
        val action = options and EditorInfo.IME_MASK_ACTION
        if (options and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED)
            connection.performEditorAction(action)
        else connection.commitText("\n", 1)
    }
}

/** What the keyboard's input goes through on its way to the app. */
class InputLogic(service: InputMethodService) {
    @JvmField
    val mConnection = RichInputConnection(service)
}
