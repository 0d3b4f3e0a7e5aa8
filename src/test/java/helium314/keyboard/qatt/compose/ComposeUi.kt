package helium314.keyboard.qatt.compose

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import helium314.keyboard.latin.ImeHarness
import helium314.keyboard.latin.R
import helium314.keyboard.latin.RichInputMethodManager
import helium314.keyboard.latin.utils.SubtypeSettings
import helium314.keyboard.latin.utils.ToolbarKey

/** The compose panel of a keyboard started by [ImeHarness], found and worked as a user does. */
class ComposeUi(val h: ImeHarness) {
    init { // the subtype is kept in a singleton that outlives a test
        RichInputMethodManager.getInstance().setCurrentSubtype(SubtypeSettings.getEnabledSubtypes(true).first())
    }

    val panel: ComposePanelView get() = h.view.findViewById<ViewGroup>(R.id.main_keyboard_frame)!!.getChildAt(0) as ComposePanelView
    val box: ComposePanelView.FieldView get() = views<ComposePanelView.FieldView>().single()

    val text: String get() = box.text.toString()
    val language: String get() = RichInputMethodManager.getInstance().currentSubtypeLocale.language

    fun all(root: View = panel): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Visible up to the input view (the IME window is never shown here, so View.isShown stays false). */
    fun shown(v: View): Boolean = v.visibility == View.VISIBLE && (v === h.view || (v.parent as? View)?.let { shown(it) } == true)

    inline fun <reified T : View> views(): List<T> = all().filterIsInstance<T>()

    /** The shown view with the content description or text of the string resource (or text). */
    fun find(label: Any): View {
        val s = if (label is Int) h.ime.getString(label) else label.toString()
        return views<View>().first { shown(it) && (it.contentDescription == s || (it as? TextView)?.text?.toString()?.removePrefix("✓ ") == s) }
    }

    fun click(label: Any) { find(label).performClick(); h.layout() }

    private fun cells() = views<ComposePanelView.CandidateCell>().filter { shown(it) }

    /** Glyphs of the shown candidate cells: the row, then the grid. */
    fun candidates(): List<String> = cells().map { (it.getChildAt(0) as TextView).text.toString() }

    /** Labels under the shown candidates: the script, or the Nôm reading. */
    fun labels(): List<String> = cells().map { (it.getChildAt(1) as TextView).text.toString() }

    fun tapCandidate(glyph: String) { cells()[candidates().indexOf(glyph)].performClick(); h.layout() }

    /** The format selector's label. */
    fun format(): String = views<TextView>().first { shown(it) && it.text.endsWith(" ▾") }.text.toString()

    /** Opens the panel; on first run ticks the [scripts] chips ("PA", "QATT", "喃") and confirms. */
    fun open(vararg scripts: String) {
        h.toolbar(ToolbarKey.COMPOSE)
        scripts.forEach { click(it) }
        if (scripts.isNotEmpty()) click(R.string.compose_setup_ok)
    }
}
