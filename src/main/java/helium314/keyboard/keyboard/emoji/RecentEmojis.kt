/*
 * Keeps a most-recent-first list of emoji strings as one JSON array in preferences, capped at 80
 * entries. Each change reads the whole list with get, edits it, then writes it back through set.
 */
package helium314.keyboard.keyboard.emoji

import androidx.core.content.edit
import helium314.keyboard.latin.common.StringUtils
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.prefs
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object RecentEmojis {
    private val prefs = Settings.getCurrentContext().prefs()

    fun set(emojis: List<String>) {
        prefs.edit {
            putString("recent_emojis", Json.encodeToString(emojis))
        }
    }

    @JvmStatic
    fun add(emoji: String) {
        if (emoji.isEmpty()) return
        val recent = get()
        // Dropping any existing copy first keeps each emoji at most once, so re-adding one moves
        // it to the front.
        recent.removeAll { it == emoji } // remove if already exists
        recent.add(0, emoji)
        set(recent.take(80))
    }

    @JvmStatic
    fun addCodepoint(emoji: Int) {
        // Non-positive code points are ignored; others become a one-code-point string and go
        // through add.
        if (emoji > 0)
            add(StringUtils.newSingleCodePointString(emoji))
    }

    @JvmStatic
    fun remove(emoji: String) {
        if (emoji.isEmpty()) return
        val recent = get()
        // Preferences are rewritten only when something was actually removed.
        if (recent.removeAll { it == emoji })
            set(recent)
    }

    @JvmStatic
    fun removeCodepoint(emoji: Int) {
        if (emoji > 0)
            remove(StringUtils.newSingleCodePointString(emoji))
    }

    @JvmStatic
    fun clear() {
        set(emptyList())
    }

    @JvmStatic
    fun get(): MutableList<String> {
        val recentsString = prefs.getString("recent_emojis", "")
        if (recentsString.isNullOrEmpty())
            return mutableListOf()
        // Stored text that is not valid JSON yields an empty list instead of an exception.
        return runCatching { Json.decodeFromString<MutableList<String>>(recentsString) }.getOrElse { mutableListOf() }
    }
}
