package helium314.keyboard.latin.utils

import android.content.SharedPreferences
import androidx.core.content.edit

/** Keys that can be pinned to the toolbar; the name also names the key's icon. */
enum class ToolbarKey { COMPOSE }

private const val PREF_PINNED_TOOLBAR_KEYS = "pinned_toolbar_keys"

/** The pinned keys in the order they were pinned, kept as names joined by ';'. */
fun getPinnedToolbarKeys(prefs: SharedPreferences): List<ToolbarKey> =
    prefs.getString(PREF_PINNED_TOOLBAR_KEYS, "").orEmpty().split(";")
        .mapNotNull { name -> ToolbarKey.entries.firstOrNull { it.name == name } }

/** Pins the key after those already pinned; a key that is pinned already stays where it is. */
fun addPinnedKey(prefs: SharedPreferences, key: ToolbarKey) {
    val pinned = getPinnedToolbarKeys(prefs)
    if (key in pinned) return
    prefs.edit { putString(PREF_PINNED_TOOLBAR_KEYS, (pinned + key).joinToString(";") { it.name }) }
}
