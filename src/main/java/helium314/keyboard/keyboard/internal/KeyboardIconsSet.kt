package helium314.keyboard.keyboard.internal

import android.content.Context
import android.graphics.drawable.Drawable
import helium314.keyboard.latin.R
import helium314.keyboard.latin.utils.ToolbarKey

/** Icons by name: the keyboard's own and one per toolbar key. */
class KeyboardIconsSet private constructor() {
    /** A new drawable for the icon, or null for a name with no icon. */
    fun getNewDrawable(name: String, context: Context): Drawable? =
        ICONS[name]?.let { context.getDrawable(it) }

    companion object {
        private val ICONS = mapOf(
            "SETTINGS" to R.drawable.sym_keyboard_settings_lxx,
            ToolbarKey.COMPOSE.name to R.drawable.ic_compose,
        )
        private val instance = KeyboardIconsSet()

        @JvmStatic
        fun getInstance() = instance
    }
}
