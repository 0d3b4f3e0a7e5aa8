/*
 * Drives a compose panel that sits above the keyboard and collects text into its own field instead
 * of sending keys to the app. While the panel is active and selected, the input method passes key
 * and text events here first and they edit a ComposeField; the field's candidates are pushed to
 * the panel on each refresh. Opening the panel switches the keyboard to a Vietnamese subtype and
 * closing it switches back. Sending commits the field as plain text, or as a rendered PNG through
 * commitContent when the chosen format is an image and the editor accepts images. Settings, fonts,
 * per-app send formats and glyph usage counts are stored in SharedPreferences.
 */
package helium314.keyboard.qatt.compose

import android.content.ClipDescription
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodSubtype
import android.widget.BaseAdapter
import android.widget.ListPopupWindow
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.edit
import androidx.core.view.inputmethod.InputContentInfoCompat

import helium314.keyboard.event.Event
import helium314.keyboard.keyboard.Keyboard
import helium314.keyboard.keyboard.KeyboardSwitcher
import helium314.keyboard.latin.LatinIME
import helium314.keyboard.latin.R
import helium314.keyboard.latin.RichInputMethodManager
import helium314.keyboard.latin.common.ColorType
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.ToolbarKey
import helium314.keyboard.latin.utils.addPinnedKey
import helium314.keyboard.latin.utils.locale
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.qatt.NomDictionary
import helium314.keyboard.qatt.VietnameseParser

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Panel callbacks come back through ComposePanelView.Listener, and LatinIME calls attach,
 * onStartInput, onAppSelectionChanged, onEvent and onTextInput. Every state change ends in
 * refresh(), which is the only place that sets the visibility of the panel, strip and keyboard.
 */
class ComposeController(private val ime: LatinIME) : ComposePanelView.Listener {
    private var panel: ComposePanelView? = null
    private var stripContainer: View? = null
    private var keyboardWrapper: View? = null
    /**
     * active means the panel is shown. selected means the field also receives keys and the
     * suggestion strip is hidden. Both are cleared together by close() and hide().
     */
    private var active = false
    private var selected = false
    /**
     * True while the overflow candidate grid takes the keyboard's place. Any key press or text
     * input collapses it, and refresh() also resets it when there is no overflow.
     */
    private var expanded = false
    private var chatApp = false
    private var packageName: String? = null
    /**
     * Wall-clock time in milliseconds. Until then, selection moves reported by the app do not hide
     * the panel, so the app's echo of the panel's own actions is ignored.
     */
    private var ignoreSelectionUntil = 0L
    /**
     * languageBefore is the subtype restoreLanguage returns to. otherLanguage is the
     * non-Vietnamese target used by toggleLanguage.
     */
    private var languageBefore: InputMethodSubtype? = null
    private var otherLanguage: InputMethodSubtype? = null
    /**
     * -1 means no selection is known yet. A move reported while no position is known does not hide
     * the panel.
     */
    private var lastSelStart = -1
    private var lastSelEnd = -1
    /**
     * The last measured height of the keyboard wrapper, captured in onMoreToggle. It stays 0 until
     * captured and is passed as the size for the setup and grid views.
     */
    private var keyboardHeight = 0
    private var setupPending = false
    /**
     * First-run script choices, indexed as pa, qatt, nom, matching the order onSetupConfirm reads
     * them.
     */
    private val setupScripts = booleanArrayOf(false, false, false)
    private var luckyStyle: ImageStyle? = null
    /**
     * Set when a delete on an empty field has closed the panel. It lets the held key's repeats be
     * swallowed instead of deleting app text.
     */
    private var swallowRepeats = false

    private val prefs: SharedPreferences get() = ime.prefs()
    private val fonts by lazy { ComposeFonts(ime) }
    private val parser by lazy { VietnameseParser("qatt") }
    /**
     * The dictionary asset is read only on first use, and the reader is closed by use.
     */
    private val nom by lazy { ime.assets.open("nom/nom.txt").bufferedReader().use { NomDictionary().load(it) } }
    /**
     * Kept as a Lazy so close() can check isInitialized() and skip building the field, and loading
     * the dictionary, just to clear it.
     */
    private val fieldHolder = lazy { ComposeField(parser, nom, loadSettings()) }
    private val field: ComposeField get() = fieldHolder.value
    /**
     * The per-package send choices, deserialized once from the stored string. An absent preference
     * gives an empty string.
     */
    private val choices by lazy { SendFormatChoices.deserialize(prefs.getString("qatt_compose_send_choices", "")) }
    /**
     * Loaded on first access. loadSettings() also reads it, so building the field loads usage too,
     * and the field's settings share this same map.
     */
    private val usage by lazy { loadUsage() }
    private val updater by lazy { FontUpdater(ime) { prefs } }
    private var acceptsImages = false

    /**
     * isShown also requires every ancestor to be visible, so a hidden keyboard reports 0 even when
     * a panel exists.
     */
    fun panelHeight(): Int = panel?.takeIf { it.isShown }?.height ?: 0

    /**
     * Called whenever a new input view is built. The panel is recreated for each view, and any
     * earlier panel is detached from its old parent first so it is never in two frames at once.
     */
    fun attach(inputView: View) {
        pinPencilOnce()
        // If the frame is missing, no panel is made and refresh() becomes a no-op, but the
        // one-time toolbar pin has already run.
        val frame = inputView.findViewById<ViewGroup>(R.id.main_keyboard_frame) ?: return
        (panel?.parent as? ViewGroup)?.removeView(panel)
        panel = ComposePanelView(inputView.context, fonts).also {
            it.setListener(this)
            // Index 0 places the panel as the frame's first child, ahead of the views already in
            // it.
            frame.addView(it, 0)
        }
        stripContainer = inputView.findViewById(R.id.strip_container)
        keyboardWrapper = inputView.findViewById(R.id.keyboard_view_wrapper)
        expanded = false
        refresh()
    }

    /**
     * A fresh input closes the panel and clears its field. A restart keeps the current state and
     * only refreshes when the panel is active, because the send format depends on the package and
     * image support read here.
     */
    fun onStartInput(editorInfo: EditorInfo?, restarting: Boolean) {
        migrateFonts()
        if (!restarting) close()
        packageName = editorInfo?.packageName
        lastSelStart = editorInfo?.initialSelStart ?: -1
        lastSelEnd = editorInfo?.initialSelEnd ?: -1
        chatApp = AndroidSources.isChatOrSocial(ime, editorInfo)
        acceptsImages = AndroidSources.acceptsImages(editorInfo)
        if (active) refresh()
    }

    /**
     * lastSel is always updated so the next comparison is correct, even when the panel ignores
     * this move.
     */
    fun onAppSelectionChanged(newSelStart: Int, newSelEnd: Int) {
        val moved = newSelStart != lastSelStart || newSelEnd != lastSelEnd
        // Compares against the previous position. For example, from -1 to 5 does not hide, but
        // from 5 to 7 does, once the panel is active and selected and the ignore window has
        // passed.
        val trackedBefore = lastSelStart >= 0
        lastSelStart = newSelStart
        lastSelEnd = newSelEnd
        if (!active || !selected || !trackedBefore || !moved) return
        if (System.currentTimeMillis() <= ignoreSelectionUntil) return
        // The panel closes without clearing the field, so reopening with toggle() shows the same
        // text.
        hide()
    }

    fun toggle() {
        if (active) close() else open()
    }

    /**
     * If the input method manager throws, the keyboard is treated as Vietnamese.
     */
    private fun isVietnamese(): Boolean = try {
        RichInputMethodManager.getInstance().currentSubtypeLocale.language == "vi"
    } catch (e: Exception) { true }

    /**
     * Prefers an enabled Vietnamese subtype, then the first built-in Vietnamese one. It returns
     * null when neither exists.
     */
    private fun vietnameseSubtype(): InputMethodSubtype? =
        SubtypeSettings.getEnabledSubtypes(false).firstOrNull { it.locale().language == "vi" }
            ?: SubtypeSettings.getResourceSubtypesForLocale(Locale.forLanguageTag("vi")).firstOrNull()

    /**
     * When the keyboard is already Vietnamese, otherLanguage becomes the first enabled
     * non-Vietnamese subtype, or a US built-in one. Otherwise it becomes the subtype in use before
     * opening. Any failure is logged and shown as a toast instead of being thrown.
     */
    private fun switchToVietnamese() = try {
        languageBefore = RichInputMethodManager.getInstance().currentSubtype.rawSubtype
        otherLanguage = if (isVietnamese())
            SubtypeSettings.getEnabledSubtypes(false).firstOrNull { it.locale().language != "vi" }
                ?: SubtypeSettings.getResourceSubtypesForLocale(Locale.US).firstOrNull()
        else languageBefore
        // Set before switching, so restoreLanguage later knows a switch was made and undoes it
        // exactly once.
        fieldLanguageKey = true
        val vi = vietnameseSubtype()
        // When the keyboard is already Vietnamese or no Vietnamese subtype exists, the keyboard is
        // reloaded instead of switched.
        if (!isVietnamese() && vi != null) ime.switchToSubtype(vi) else KeyboardSwitcher.getInstance().reloadKeyboard()
    } catch (e: Exception) {
        Log.e("QattCompose", "language", e)
        Toast.makeText(ime, "language: $e", Toast.LENGTH_LONG).show()
    }

    /**
     * Flips between Vietnamese and the remembered other subtype. It does nothing when the target
     * is null, for example if it is called before any open recorded otherLanguage.
     */
    private fun toggleLanguage() {
        try {
            val target = if (isVietnamese()) otherLanguage else vietnameseSubtype()
            if (target != null) ime.switchToSubtype(target)
        } catch (e: Exception) {
            Log.e("QattCompose", "language", e)
            Toast.makeText(ime, "language: $e", Toast.LENGTH_LONG).show()
        }
    }

    private fun restoreLanguage() {
        try {
            // Only acts after switchToVietnamese. The flag and both stored subtypes are cleared
            // before switching, so a repeated call does nothing.
            if (fieldLanguageKey) {
                fieldLanguageKey = false
                val previous = languageBefore
                languageBefore = null
                otherLanguage = null
                // Switches only when the previous subtype differs from the current one. Otherwise
                // the keyboard is just reloaded.
                if (previous != null && previous != RichInputMethodManager.getInstance().currentSubtype.rawSubtype)
                    ime.switchToSubtype(previous)
                else KeyboardSwitcher.getInstance().reloadKeyboard()
            }
        } catch (e: Exception) {
            Log.e("QattCompose", "language", e)
            Toast.makeText(ime, "language: $e", Toast.LENGTH_LONG).show()
        }
    }

    private fun open() {
        // Clearing it makes the first refresh draw a new lucky style, so each opening can show a
        // different one.
        luckyStyle = null
        switchToVietnamese()
        // Setup is pending until a confirmed setup stores the done flag. Each opening during setup
        // starts with no scripts ticked.
        setupPending = !prefs.getBoolean("qatt_compose_setup_done", false)
        if (setupPending) setupScripts.fill(false)
        active = true
        selected = true
        // Gives the app 600 ms to report the selection change caused by opening, without hiding
        // the panel.
        ignoreSelectionUntil = System.currentTimeMillis() + 600
        refresh()
    }

    private fun close() {
        // The field is cleared only if it already exists.
        if (fieldHolder.isInitialized()) field.clear()
        active = false
        selected = false
        expanded = false
        refresh()
        restoreLanguage()
    }

    /**
     * Does the same as close() except that the field text is kept.
     */
    private fun hide() {
        active = false
        selected = false
        expanded = false
        refresh()
        restoreLanguage()
    }

    private fun select() {
        selected = true
        ignoreSelectionUntil = System.currentTimeMillis() + 600
        refresh()
    }

    /**
     * Returns true when the key was consumed here. Returns false to let the keyboard send it to
     * the app as usual.
     */
    fun onEvent(event: Event): Boolean {
        // Repeats of the delete key that closed the field are swallowed.
        if (event.keyCode == Keyboard.CODE_DELETE) {
            // A non-repeat delete ends the swallowing, so the next deliberate press deletes app
            // text again.
            if (swallowRepeats && !active) {
                if (event.isKeyRepeat) return true
                swallowRepeats = false
            }
        } else swallowRepeats = false
        // During setup, keys fall through to the app.
        if (!active || !selected || setupPending) return false
        expanded = false
        // Telex conversion follows the subtype at each key, so the language key can switch it
        // mid-word.
        field.telex = isVietnamese()
        when (event.keyCode) {
            // Backspace on an empty field closes the panel and arms swallowRepeats for the
            // still-held key.
            Keyboard.CODE_DELETE -> if (field.isEmpty) {
                swallowRepeats = true
                close()
                return true
            } else field.backspace()
            -23, -24 -> {} // consumed without editing
            -21 -> field.moveLeft()
            -22 -> field.moveRight()
            -27, -25 -> field.moveToStart()
            -28, -26 -> field.moveToEnd()
            // Returns before refresh(); the subtype switch is left to redraw the keyboard.
            Keyboard.CODE_LANGUAGE_SWITCH -> {
                toggleLanguage()
                return true
            }
            else -> {
                // Functional keys and negative code points not listed above reach the app
                // unchanged.
                if (event.isFunctionalKeyEvent || event.codePoint < 0) return false
                when (event.codePoint) {
                    // A newline and a space have their own field handling.
                    Keyboard.CODE_ENTER -> field.enter()
                    Keyboard.CODE_SPACE -> field.space()
                    else -> field.type(event.codePoint)
                }
            }
        }
        refresh()
        return true
    }

    /**
     * Multi-character input, such as a pasted or suggested string, goes into the field in a single
     * type() call.
     */
    fun onTextInput(text: String?): Boolean {
        if (!active || !selected || text == null) return false
        expanded = false
        field.telex = isVietnamese()
        field.type(text)
        refresh()
        return true
    }

    override fun onBack() = close()

    override fun onFieldTapped(offset: Int) {
        field.setCursor(offset)
        select()
    }

    override fun onCandidate(index: Int) {
        // A null pick means the index had no candidate, so nothing changes.
        val c = field.pick(index) ?: return
        // Only Nôm picks feed the usage counts.
        if (c.kind == Kind.NOM) learn(c.text)
        expanded = false
        refresh()
    }

    /**
     * Counts one use of a glyph, keeps the field's settings pointing at the counts, and persists
     * them at once as lines of "glyph<TAB>count".
     */
    private fun learn(glyph: String) {
        usage[glyph] = (usage[glyph] ?: 0) + 1
        // Keeps at most 1000 glyphs: when one more is added, a single entry with the lowest count
        // is dropped.
        if (usage.size > 1000) usage.entries.minByOrNull { it.value }?.let { usage.remove(it.key) }
        field.settings = field.settings.copy(usage = usage)
        prefs.edit { putString("qatt_compose_usage", usage.entries.joinToString("\n") { (g, c) -> "$g\t$c" }) }
    }

    /**
     * The longer 1500 ms window covers taps on the setup view. An index outside the three scripts
     * throws and is reported as a toast.
     */
    override fun onSetupToggle(index: Int) = try {
        ignoreSelectionUntil = System.currentTimeMillis() + 1500
        setupScripts[index] = !setupScripts[index]
        refresh()
    } catch (e: Exception) {
        Log.e("QattCompose", "setup toggle", e)
        Toast.makeText(ime, "setup toggle: $e", Toast.LENGTH_LONG).show()
    }

    override fun onSetupConfirm() = try {
        // Confirm does nothing until at least one script is ticked, so the setup stays open.
        if (setupScripts.any { it }) {
            ignoreSelectionUntil = System.currentTimeMillis() + 1500
            saveSettings(
                field.settings.copy(
                    pa = setupScripts[0],
                    qatt = setupScripts[1],
                    nom = setupScripts[2],
                    space = spaceModeFor(setupScripts[0], setupScripts[1], setupScripts[2])
                )
            )
            prefs.edit { putBoolean("qatt_compose_setup_done", true) }
            setupPending = false
            refresh()
        }
        // Makes both branches evaluate to Unit, so the try expression has the same type as the
        // catch.
        Unit
    } catch (e: Exception) {
        Log.e("QattCompose", "setup confirm", e)
        Toast.makeText(ime, "setup confirm: $e", Toast.LENGTH_LONG).show()
    }

    /**
     * Nôm takes precedence, Quốc ngữ alone gives QATT, and every other mix gives PA. For example,
     * (pa, qatt, nom) = (true, true, false) gives PA, and (false, true, false) gives QATT.
     */
    private fun spaceModeFor(pa: Boolean, qatt: Boolean, nom: Boolean): SpaceMode =
        if (nom) SpaceMode.NOM else if (qatt && !pa) SpaceMode.QATT else SpaceMode.PA

    override fun onMoreToggle() {
        // The height is measured only while the keyboard is still visible, before the grid
        // replaces it. In setup the wrapper is already gone, so the last known height is kept.
        if (!expanded && !setupPending) keyboardWrapper?.height?.takeIf { it > 0 }?.let { keyboardHeight = it }
        expanded = !expanded
        refresh()
    }

    /**
     * Blank text sends nothing and leaves the panel open.
     */
    override fun onSend() {
        val text = field.text
        if (text.isBlank()) return
        val choice = currentChoice()
        val connection = ime.inputLogic.mConnection
        var sent = false
        // Sends an image only when the policy resolves to IMAGE for this editor.
        if (SendFormatPolicy.effective(choice.format, acceptsImages) == SendFormat.IMAGE) sent = sendImage(text, styleOf(choice))
        // Passing 1 places the app's cursor after the committed text.
        if (!sent) connection.commitText(text, 1)   // text format, or the image could not be committed
        // Set before close() so the app's selection update after the commit is not treated as the
        // user moving away.
        ignoreSelectionUntil = System.currentTimeMillis() + 800
        close()
    }

    /**
     * Returns true only when commitContent accepts the image. A missing editor, a render or save
     * failure, or a refused commit all give false, and the caller then sends text.
     */
    private fun sendImage(text: String, style: ImageStyle): Boolean = try {
        val info = ime.currentInputEditorInfo ?: return false
        // The square shape depends on the target package, and the panel's line layout is reused so
        // the image wraps as the field did.
        val bitmap = ImageRenderer.render(fonts, text, style, ImageRenderer.isSquareApp(packageName), panel?.fieldLines())
        val uri = ImageRenderer.save(ime, bitmap, ime.getString(R.string.qatt_compose_provider_authority))
        ime.inputLogic.mConnection.commitContent(
            InputContentInfoCompat(uri, ClipDescription("QATT", arrayOf("image/png")), null),
            info
        )
    } catch (e: Exception) { false }

    /**
     * Lists every send choice. When the editor does not take images, only text choices can be
     * picked, and the others are dimmed to 35% opacity.
     */
    override fun onFormatSelector(anchor: View) {
        val current = currentChoice()
        val context = anchor.context
        val dp = context.resources.displayMetrics.density
        val popup = ListPopupWindow(context)
        popup.anchorView = anchor
        popup.isModal = true
        popup.width = (230 * dp).toInt()
        popup.setAdapter(object : BaseAdapter() {
            override fun getCount() = SendChoice.ALL.size
            override fun getItem(position: Int) = SendChoice.ALL[position]
            override fun getItemId(position: Int) = position.toLong()
            // When this is false, the list asks isEnabled for each row.
            override fun areAllItemsEnabled() = acceptsImages
            override fun isEnabled(position: Int) = acceptsImages || SendChoice.ALL[position].format == SendFormat.TEXT
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val choice = SendChoice.ALL[position]
                // Recycled rows are reused only when they are TextViews. Every attribute is set
                // again below so no style carries over from another row.
                val row = (convertView as? TextView) ?: TextView(context)
                // Unmarked rows get matching blank padding so labels line up with the checked one.
                row.text = (if (choice == current) "✓  " else "     ") + longLabel(choice)
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                row.setPadding((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (12 * dp).toInt())
                // Clears any shadow left on a recycled row; only the lucky branch sets one again.
                row.setShadowLayer(0f, 0f, 0f, 0)
                if (choice.lucky) {
                    // Stripes preview, each band in its colour's real appearance; the
                    // label keeps legible contrast with a soft dark lift.
                    row.setTextColor(Color.WHITE)
                    row.setShadowLayer(3f * dp, 0f, dp, 0x99000000.toInt())
                    row.background = StripesDrawable(
                        ImageStyle.LUCKY_POOL.map { if (it.isGradient) it.background else it.foreground },
                        14f * dp
                    )
                } else if (choice.format == SendFormat.IMAGE) {
                    // Each choice wears its own colours in its band; gradient previews
                    // sweep the style's own colours horizontally, and the label stays
                    // legible through contrast alone.
                    row.setTextColor(choice.style.foreground)
                    row.background = GradientDrawable().apply {
                        // A style with an end colour is drawn as a left-to-right gradient;
                        // otherwise it is a solid fill.
                        choice.style.backgroundEnd?.let { end ->
                            orientation = GradientDrawable.Orientation.LEFT_RIGHT
                            colors = intArrayOf(choice.style.background, end)
                        } ?: setColor(choice.style.background)
                    }
                } else {
                    val theme = Settings.getValues().mColors
                    row.setBackgroundColor(theme.get(ColorType.KEY_BACKGROUND))
                    row.setTextColor(theme.get(ColorType.KEY_TEXT))
                }
                row.alpha = if (isEnabled(position)) 1f else 0.35f
                return row
            }
        })
        popup.setOnItemClickListener { _, _, position, _ ->
            packageName?.let {
                choices.set(it, SendChoice.ALL[position])
                prefs.edit { putString("qatt_compose_send_choices", choices.serialize()) }
            }
            // Picking lucky always draws a new style, even if lucky was already selected.
            if (SendChoice.ALL[position].lucky) drawLucky()
            popup.dismiss()
            refresh()
        }
        popup.show()
    }

    /**
     * The menu reflects the settings as they are when it opens. The click handler works from that
     * same snapshot s.
     */
    override fun onSettings(anchor: View) {
        val s = field.settings
        val menu = PopupMenu(anchor.context, anchor)
        // Group 0 holds independent toggles. Groups 1 and 2 are made exclusive below, so each acts
        // as a radio set.
        menu.menu.add(0, 1, 1, R.string.compose_pa_candidates).apply { isCheckable = true; isChecked = s.pa }
        menu.menu.add(0, 2, 2, R.string.compose_qatt_candidates).apply { isCheckable = true; isChecked = s.qatt }
        menu.menu.add(0, 3, 3, R.string.compose_nom_candidates).apply { isCheckable = true; isChecked = s.nom }
        val modes = listOf(SpaceMode.PA to R.string.compose_space_pa, SpaceMode.QATT to R.string.compose_space_qatt, SpaceMode.NOM to R.string.compose_space_nom)
        modes.forEachIndexed { i, (mode, label) ->
            menu.menu.add(1, 10 + i, 10 + i, label).apply {
                isCheckable = true
                isChecked = s.space == mode
            }
        }
        // Space modes use ids 10 to 12; the click handler maps each back through modes by
        // subtracting 10.
        menu.menu.setGroupCheckable(1, true, true)
        // Fonts: the active installed one is marked, a font not on disk gets a "Download" tag
        // appended to its own name, and a later row updates the active font.
        ComposeFont.values().forEachIndexed { i, font ->
            menu.menu.add(2, 30 + i, 30 + i, fontLabel(font)).apply {
                isCheckable = true
                isChecked = fonts.family == font && FontStore.isInstalled(ime, font)
            }
        }
        menu.menu.setGroupCheckable(2, true, true)
        // The order values sort the menu: scripts 1 to 3, space modes 10 to 12, fonts from 30, the
        // built-in reset at 35, update at 40, import at 41.
        menu.menu.add(0, 22, 40, ime.getString(
            R.string.compose_update_font,
            fonts.family.label,
            fonts.family.sizeMb,
            fontState(fonts.family)
        ))
        menu.menu.add(0, 24, 41, R.string.compose_import_font)
        // The reset row appears only when an imported PEN font is on disk.
        if (FontStore.imported(ime, ComposeFont.PEN) != null)
            menu.menu.add(0, 23, 35, R.string.compose_font_builtin)
        // Every item is consumed, and the panel refreshes afterwards so a changed font or script
        // shows at once.
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> saveScripts(s, !s.pa, s.qatt, s.nom)
                2 -> saveScripts(s, s.pa, !s.qatt, s.nom)
                3 -> saveScripts(s, s.pa, s.qatt, !s.nom)
                in 10..12 -> saveSettings(s.copy(space = modes[item.itemId - 10].first))
                in 30..32 -> chooseFont(ComposeFont.values()[item.itemId - 30])
                22 -> updateFont(fonts.family)
                24 -> launchImport(fonts.family)
                // Deletes the imported PEN font and its stored ETag, then makes PEN the active,
                // stored family.
                23 -> {
                    FontStore.remove(ime, ComposeFont.PEN)
                    updater.forgetEtag(ComposeFont.PEN)
                    fonts.family = ComposeFont.PEN
                    prefs.edit { putString("qatt_compose_font", ComposeFont.PEN.name) }
                }
            }
            refresh()
            true
        }
        menu.show()
    }

    /**
     * Shows a progress status while downloading. On completion it clears the status, shows the
     * result as a toast and refreshes. Only a completed download makes the font active.
     */
    private fun updateFont(font: ComposeFont) {
        val started = updater.update(font, { percent ->
            panel?.setStatus(ime.getString(R.string.compose_font_downloading, font.label, if (percent >= 0) "$percent %" else "…"))
        }) { result ->
            panel?.setStatus(null)
            val message = when (result) {
                is FontDownloader.Result.Downloaded -> {
                    fonts.family = font
                    prefs.edit { putString("qatt_compose_font", font.name) }
                    ime.getString(R.string.compose_font_installed)
                }
                is FontDownloader.Result.Current -> ime.getString(R.string.compose_font_current, font.label)
                is FontDownloader.Result.Failed -> ime.getString(R.string.compose_font_failed, result.reason)
            }
            Toast.makeText(ime, message, Toast.LENGTH_SHORT).show()
            refresh()
        }
        // update returns false when it does not start, which is reported as busy. Otherwise a
        // status is shown right away, before the first progress callback.
        if (!started) Toast.makeText(ime, R.string.compose_font_busy, Toast.LENGTH_SHORT).show()
        else panel?.setStatus(ime.getString(R.string.compose_font_downloading, font.label, "…"))
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the input method
     * service, not from an activity.
     */
    private fun launchImport(font: ComposeFont) = ime.startActivity(
        Intent(ime, FontImportActivity::class.java)
            .putExtra("font", font.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    /**
     * An imported font reports the date of its file. Otherwise the font is described as built in
     * or absent, according to its bundled flag.
     */
    private fun fontState(f: ComposeFont): String {
        val imported = FontStore.imported(ime, f)
        return if (imported != null) ime.getString(
            R.string.compose_font_state_imported,
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(imported.lastModified()))
        ) else ime.getString(if (f.bundled) R.string.compose_font_state_builtin else R.string.compose_font_state_none)
    }

    /** The font's name, followed by a download tag with its size when it is not installed. */
    private fun fontLabel(f: ComposeFont): String =
        ime.getString(R.string.compose_font, f.label) +
            if (FontStore.isInstalled(ime, f)) ""
            else " " + ime.getString(R.string.compose_font_download, f.sizeMb)

    /**
     * A font already on disk becomes active at once. Otherwise it becomes active only after a
     * successful download.
     */
    private fun chooseFont(font: ComposeFont) {
        if (FontStore.isInstalled(ime, font)) {
            fonts.family = font
            prefs.edit { putString("qatt_compose_font", font.name) }
        } else updateFont(font) // one act: download, then show
    }

    /** Pins the compose key to the toolbar once. */
    private fun pinPencilOnce() {
        if (prefs.getBoolean("qatt_compose_pinned_done", false)) return
        // The flag is stored before pinning, so the pin is attempted at most once even if pinning
        // fails.
        prefs.edit { putBoolean("qatt_compose_pinned_done", true) }
        addPinnedKey(prefs, ToolbarKey.COMPOSE)
    }

    /** Removes every stored font and its ETag once, so fonts are fetched again on next use. */
    private fun migrateFonts() {
        val p = prefs
        if (p.getBoolean("qatt_font_build12", false)) return
        ComposeFont.values().forEach { FontStore.remove(ime, it); updater.forgetEtag(it) }
        p.edit { putBoolean("qatt_font_build12", true) }
    }

    /**
     * Reuses the style drawn for this session, drawing one on first use.
     */
    private fun styleOf(c: SendChoice): ImageStyle =
        if (c.lucky) (luckyStyle ?: drawLucky()) else c.style

    private fun drawLucky(): ImageStyle {
        val last = prefs.getString("qatt_compose_lucky_last", null)
        // The previous lucky style, looked up by its stored name, is passed to the draw. It is
        // null when nothing was stored or the name no longer matches.
        val style = ImageStyle.drawLucky(ImageStyle.values().firstOrNull { it.name == last })
        luckyStyle = style
        prefs.edit { putString("qatt_compose_lucky_last", style.name) }
        return style
    }

    private fun saveScripts(s: ComposeSettings, pa: Boolean, qatt: Boolean, nom: Boolean) {
        // Re-toggling can strand the space promise on a script that is now off;
        // re-home it rather than persist a mode the picker no longer offers.
        val nomOn = nom || (!pa && !qatt)
        // A mode whose script stays on is kept; otherwise spaceModeFor picks again. For example,
        // mode PA with pa turned off and qatt on becomes QATT, and with both off it becomes NOM.
        val mode = when (s.space) {
            SpaceMode.PA -> if (pa) s.space else spaceModeFor(pa, qatt, nomOn)
            SpaceMode.QATT -> if (qatt) s.space else spaceModeFor(pa, qatt, nomOn)
            SpaceMode.NOM -> if (nomOn) s.space else spaceModeFor(pa, qatt, nomOn)
            SpaceMode.NONE -> spaceModeFor(pa, qatt, nomOn)
        }
        saveSettings(s.copy(pa = pa, qatt = qatt, nom = nomOn, space = mode))
    }

    /**
     * Applies the settings to the live field and persists them. Usage counts are not written here;
     * learn() stores them.
     */
    private fun saveSettings(s: ComposeSettings) {
        field.settings = s
        prefs.edit {
            putBoolean("qatt_compose_pa", s.pa)
            putBoolean("qatt_compose_qatt", s.qatt)
            putBoolean("qatt_compose_nom", s.nom)
            putString("qatt_compose_space", s.space.name)
        }
    }

    /**
     * Combines the stored per-app choice with whether the app is a chat app, accepts images, and
     * whether the system can show the text in the enabled scripts.
     */
    private fun currentChoice(): SendChoice = SendFormatPolicy.selected(
        choices.get(packageName), chatApp, acceptsImages,
        AndroidSources.systemShows(field.text, field.settings.qatt, field.settings.pa)
    )

    /**
     * Text and lucky choices are matched before the style, since their own style does not pick the
     * label.
     */
    private fun longLabel(c: SendChoice): String = ime.getString(when {
        c.format == SendFormat.TEXT -> R.string.compose_format_text
        c.lucky -> R.string.compose_style_lucky
        else -> when (c.style) {
            ImageStyle.BLACK_ON_WHITE -> R.string.compose_format_image_bw
            ImageStyle.WHITE_ON_BLACK -> R.string.compose_format_image_wb
            ImageStyle.INK_ON_RICE_PAPER -> R.string.compose_style_ink_on_rice_paper
            ImageStyle.LACQUER_GRADIENT -> R.string.compose_style_lacquer_gradient
            ImageStyle.MOSS_GRADIENT -> R.string.compose_style_moss_gradient
            ImageStyle.PINK_GRADIENT -> R.string.compose_style_pink_gradient
            ImageStyle.SUNSET_GRADIENT -> R.string.compose_style_sunset_gradient
            ImageStyle.OCEAN_GRADIENT -> R.string.compose_style_ocean_gradient
        }
    })

    /**
     * When inactive, everything except the panel is made visible again and nothing else is
     * updated.
     */
    private fun refresh() {
        val p = panel ?: return
        if (!active) {
            p.visibility = View.GONE
            stripContainer?.visibility = View.VISIBLE
            keyboardWrapper?.visibility = View.VISIBLE
            return
        }
        p.visibility = View.VISIBLE
        // The strip stays visible while the panel is open but not selected.
        stripContainer?.visibility = if (selected) View.GONE else View.VISIBLE

        // Follow the stored font choice, keeping the current family if none matches.
        fonts.family = ComposeFont.values().firstOrNull { it.name == prefs.getString("qatt_compose_font", "") } ?: fonts.family

        // The format shown is the effective one, so an image choice in an editor without image
        // support shows as text.
        val choice = currentChoice()
        val image = SendFormatPolicy.effective(choice.format, acceptsImages) == SendFormat.IMAGE
        p.setContent(field.text, field.composingStart, field.cursor, image, ImageRenderer.isSquareApp(packageName))
        p.setLook(image, styleOf(choice), selected)
        p.setFormatLabel(ime.getString(if (!image) R.string.compose_format_text else R.string.compose_format_image))
        p.setSendReady(field.text.isNotBlank())
        // An unselected panel shows no candidates. The first slots candidates go in the row and
        // the rest go to the grid; for example, 14 candidates with 6 slots leave 8 for the grid.
        val all = if (selected) field.allCandidates() else emptyList()
        val slots = field.settings.slots
        val hasMore = all.size > slots
        if (!hasMore) expanded = false
        p.setCandidates(all.take(slots))
        p.setMore(hasMore, expanded)
        // Setup takes the keyboard's place before any grid, and the grid is shown only while
        // expanded, selected and overflowing.
        if (setupPending) {
            keyboardWrapper?.visibility = View.GONE
            p.showSetup(setupScripts, keyboardHeight)
        } else {
            p.hideSetup()
            if (expanded && selected && hasMore) {
                keyboardWrapper?.visibility = View.GONE
                p.showGrid(all.drop(slots), slots, keyboardHeight)
            } else {
                keyboardWrapper?.visibility = View.VISIBLE
                p.hideGrid()
            }
        }
    }

    /**
     * Missing preferences default to PA and Nôm on and Quốc ngữ off. A stored space mode that is
     * unknown or NONE loads as NOM.
     */
    private fun loadSettings(): ComposeSettings {
        val p = prefs
        return ComposeSettings(
            p.getBoolean("qatt_compose_pa", true),
            p.getBoolean("qatt_compose_qatt", false),
            p.getBoolean("qatt_compose_nom", true),
            SpaceMode.values().firstOrNull { it.name == p.getString("qatt_compose_space", "") }
                ?.takeIf { it != SpaceMode.NONE } ?: SpaceMode.NOM,
            usage = usage
        )
    }

    /**
     * Parses the "glyph<TAB>count" lines written by learn(), splitting at the last tab. For
     * example, "X\t3" gives X with 3. Lines with no tab, an empty glyph or a non-numeric count are
     * dropped, and an empty preference gives an empty map.
     */
    private fun loadUsage(): MutableMap<String, Int> =
        prefs.getString("qatt_compose_usage", "").orEmpty().lines().mapNotNull { line ->
            val tab = line.lastIndexOf('\t')
            val count = line.substring(tab + 1).toIntOrNull() ?: return@mapNotNull null
            if (tab <= 0) null else line.substring(0, tab) to count
        }.toMap(HashMap())

    companion object {
        // JvmStatic exposes the flag as a static accessor. Only this class can set it: true after
        // switchToVietnamese and false again in restoreLanguage.
        @JvmStatic
        var fieldLanguageKey = false
            private set
    }
}
