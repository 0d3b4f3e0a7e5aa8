package helium314.keyboard.latin.common

import android.view.View
import android.widget.ImageView

/** The parts of the keyboard that take a theme colour. */
enum class ColorType { MAIN_BACKGROUND, KEY_BACKGROUND, KEY_TEXT, KEY_HINT_TEXT, STRIP_BACKGROUND, TOOL_BAR_KEY }

/** The colours of the active theme, one per [ColorType]. */
class Colors(private val colors: Map<ColorType, Int>) {
    fun get(type: ColorType): Int = colors.getValue(type)

    /** Tints an icon. */
    fun setColor(view: ImageView, type: ColorType) = view.setColorFilter(get(type))

    fun setBackground(view: View, type: ColorType) = view.setBackgroundColor(get(type))

    companion object {
        /** The dark default theme: light text on dark keys, a light blue accent. */
        @JvmStatic
        fun defaultTheme() = Colors(mapOf(
            ColorType.MAIN_BACKGROUND to 0xFF263238.toInt(),
            ColorType.KEY_BACKGROUND to 0xFF455A64.toInt(),
            ColorType.KEY_TEXT to 0xFFFFFFFF.toInt(),
            ColorType.KEY_HINT_TEXT to 0xFFB0BEC5.toInt(),
            ColorType.STRIP_BACKGROUND to 0xFF1C262B.toInt(),
            ColorType.TOOL_BAR_KEY to 0xFF80D8FF.toInt(),
        ))
    }
}
