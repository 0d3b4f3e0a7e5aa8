package helium314.keyboard.latin.settings

import android.content.Context
import helium314.keyboard.latin.common.Colors

/** The values the keyboard reads while it runs. */
class SettingsValues(@JvmField val mColors: Colors)

/** Set up by [helium314.keyboard.latin.LatinIME] at its start; holds its context and values. */
object Settings {
    private lateinit var context: Context
    private lateinit var values: SettingsValues

    @JvmStatic
    fun init(context: Context) {
        this.context = context
        values = SettingsValues(Colors.defaultTheme())
    }

    @JvmStatic
    fun getValues(): SettingsValues = values

    /** The context the settings were set up with. */
    @JvmStatic
    fun getCurrentContext(): Context = context
}
