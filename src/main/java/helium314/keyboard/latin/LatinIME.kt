/*
 * Sets the settings and subtypes up when the service is created, builds the input view and wires
 * itself in as the listener for keys and toolbar keys, then routes each key or text to the compose
 * controller first. Only what the controller does not consume reaches the app through inputLogic's
 * connection. Editor starts, selection changes and subtype changes are passed on, and the visible
 * insets are computed from the parts that are shown.
 */
package helium314.keyboard.latin

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodSubtype
import helium314.keyboard.event.Event
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.keyboard.KeyboardActionListener
import helium314.keyboard.keyboard.KeyboardSwitcher
import helium314.keyboard.latin.common.StringUtils
import helium314.keyboard.latin.databinding.InputViewBinding
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.suggestions.SuggestionStripView
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.ToolbarKey
import helium314.keyboard.latin.utils.getPinnedToolbarKeys
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.qatt.compose.ComposeController

/**
 * The input method service, the program's start: it sets up the settings and subtypes, shows the
 * keyboard with its toolbar and compose panel, and hands keys to the compose panel first and to the
 * app after.
 */
class LatinIME : InputMethodService(), KeyboardActionListener, SuggestionStripView.Listener {
    val inputLogic = InputLogic(this)
    private lateinit var composeController: ComposeController
    private var binding: InputViewBinding? = null

    override fun onCreate() {
        super.onCreate()
        // These must run before the keyboard view is built: drawing reads the colours in Settings,
        // and the current subtype falls back to the first enabled subtype, which fails while that
        // list is still empty.
        Settings.init(this)
        SubtypeSettings.init(this)
        composeController = ComposeController(this)
    }

    override fun onCreateInputView(): View {
        val binding = InputViewBinding.inflate(layoutInflater)
        this.binding = binding
        binding.mainKeyboardFrame.keyboardView.setKeyboardActionListener(this)
        binding.mainKeyboardFrame.stripContainer.suggestionStripView.setListener(this)
        // Setting the view reloads the keyboard at once, so the current subtype and settings must
        // already be ready.
        KeyboardSwitcher.getInstance().setKeyboardView(binding.mainKeyboardFrame.keyboardView)
        return binding.root
    }

    override fun setInputView(view: View) {
        super.setInputView(view)
        // The compose panel attaches to the view the service now shows, and the strip is refilled
        // with the pinned keys from the preferences each time a view is set.
        composeController.attach(view)
        binding?.mainKeyboardFrame?.stripContainer?.suggestionStripView?.setPinnedKeys(getPinnedToolbarKeys(prefs()))
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        composeController.onStartInput(attribute, restarting)
    }

    override fun onUpdateSelection(oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int, candidatesStart: Int, candidatesEnd: Int) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd)
        composeController.onAppSelectionChanged(newSelStart, newSelEnd)
    }

    /** The app's content ends above the keyboard, the strip and the compose panel while it shows. */
    override fun onComputeInsets(outInsets: Insets) {
        super.onComputeInsets(outInsets)
        // Before the view is inflated, the insets from the superclass stay.
        val binding = binding ?: return
        val frame = binding.mainKeyboardFrame
        // Only parts that are shown count, so a hidden keyboard wrapper adds nothing. For example,
        // a 1000 px root with a 80 px strip, a 400 px keyboard and a 200 px panel gives a top of
        // 320.
        val shown = listOf(frame.stripContainer.root, frame.keyboardViewWrapper).filter { it.isShown }.sumOf { it.height }
        val top = binding.root.height - shown - composeController.panelHeight()
        outInsets.contentTopInsets = top
        outInsets.visibleTopInsets = top
    }

    override fun onCurrentInputMethodSubtypeChanged(newSubtype: InputMethodSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype)
        switchToSubtype(newSubtype)
    }

    fun switchToSubtype(subtype: InputMethodSubtype) {
        RichInputMethodManager.getInstance().setCurrentSubtype(subtype)
        KeyboardSwitcher.getInstance().reloadKeyboard()
    }

    /**
     * COMPOSE is the only toolbar key, so the when needs no other branch.
     */
    override fun onToolbarKeyClicked(key: ToolbarKey) = when (key) {
        ToolbarKey.COMPOSE -> composeController.toggle()
    }

    override fun onCodeInput(code: Int, isKeyRepeat: Boolean) {
        // A key the compose controller consumes goes no further.
        if (composeController.onEvent(Event.createSoftwareKeypressEvent(code, isKeyRepeat))) return
        when (code) {
            Keyboard.CODE_DELETE -> inputLogic.mConnection.deleteBackward()
            Keyboard.CODE_ENTER -> inputLogic.mConnection.enter(currentInputEditorInfo)
            else -> if (code > 0) inputLogic.mConnection.commitText(StringUtils.newSingleCodePointString(code), 1)
        }
    }

    override fun onTextInput(text: String) {
        // Text goes to the app only when the compose controller does not take it.
        if (!composeController.onTextInput(text)) inputLogic.mConnection.commitText(text, 1)
    }
}
