/*
 * Remembers one SendChoice per package name in insertion order and caps the map at limit entries
 * by dropping the oldest. Because set moves a reused key to the end, the dropped entry is the
 * least recently set one. serialize writes one pkg=FORMAT line per entry, and deserialize reads
 * them back through set, so the limit also applies on load.
 */
package helium314.keyboard.qatt.compose

/**
 * A bounded memory of what the user last chose to send, per app package.
 * Pure logic - no Android dependencies.
 */
class SendFormatChoices(private val limit: Int) {
    private val choices = LinkedHashMap<String, SendChoice>()

    operator fun get(packageName: String?): SendChoice? = packageName?.let { choices[it] }

    operator fun set(packageName: String?, choice: SendChoice) {
        if (packageName.isNullOrEmpty()) return
        // Removing first moves an existing key to the end; a plain reassignment would keep its old
        // position.
        choices.remove(packageName)
        choices[packageName] = choice
        // With limit 2, setting a, b, c leaves b and c.
        while (choices.size > limit) choices.remove(choices.keys.first())
    }

    fun serialize(): String = choices.entries.joinToString("\n") { (pkg, choice) ->
        val format = if (choice.format == SendFormat.TEXT) "TEXT"
            else if (choice.lucky) "IMAGE:LUCKY" else "IMAGE:${choice.style.name}"
        "$pkg=$format"
    }

    companion object {
        // Old style names mapped to their current names.
        private val RENAMED = mapOf("RED_ON_CREAM" to "MOSS_GRADIENT", "GOLD_ON_DARK" to "LACQUER_GRADIENT")

        fun deserialize(s: String?, limit: Int = 200): SendFormatChoices {
            val c = SendFormatChoices(limit)
            for (line in (s ?: "").lines()) {
                // Splitting at the last '=' keeps a package name that contains '=' whole; i <= 0
                // skips lines with no '=' or an empty name.
                val i = line.lastIndexOf('=')
                if (i <= 0) continue
                val parts = line.substring(i + 1).split(':')
                val format = SendFormat.values().firstOrNull { it.name == parts[0] } ?: continue
                if (format == SendFormat.IMAGE && parts.getOrNull(1) == "LUCKY") {
                    c[line.substring(0, i)] = SendChoice.LUCKY
                    continue
                }
                // Old names are mapped before lookup, so IMAGE:RED_ON_CREAM loads as
                // MOSS_GRADIENT; a missing or unknown style, and every TEXT line, gets
                // BLACK_ON_WHITE.
                val style = parts.getOrNull(1)
                    ?.let { RENAMED[it] ?: it }
                    ?.let { name -> ImageStyle.values().firstOrNull { it.name == name } }
                    ?: ImageStyle.BLACK_ON_WHITE
                c[line.substring(0, i)] = SendChoice(format, style)
            }
            return c
        }
    }
}
