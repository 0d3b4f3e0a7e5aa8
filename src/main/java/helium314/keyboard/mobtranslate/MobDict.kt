/*
 * Parses per-language JSON assets into maps from English key to suggestions, cached per language
 * code. Both public calls share one loader, so preload just warms the cache that lookupExact
 * reads.
 */
package helium314.keyboard.mobtranslate

import android.content.Context
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONObject

object MobDict {
    // language -> (englishKey -> list of suggestions)
    private val cache = HashMap<String, Map<String, List<MobSuggestion>>>()

    private fun load(ctx: Context, code: String): Map<String, List<MobSuggestion>> {
        // A cached map, even an empty one from a failed read, is returned without opening the
        // asset again.
        cache[code]?.let { return it }
        val out = LinkedHashMap<String, List<MobSuggestion>>()
        try {
            ctx.assets.open("dictionary/$code.json").bufferedReader().use { r ->
                val root = JSONObject(r.readText())
                val entries = root.optJSONObject("entries") ?: JSONObject()
                val keys = entries.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val arr = entries.optJSONArray(key) ?: continue
                    val list = ArrayList<MobSuggestion>(arr.length())
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        // Items whose "w" is missing or empty are skipped, and a missing "g"
                        // becomes an empty gloss.
                        val w = o.optString("w"); if (w.isEmpty()) continue
                        val g = o.optString("g")
                        list.add(MobSuggestion(w, g))
                    }
                    // Keys with no usable items are left out, so lookups on them return an empty
                    // list.
                    if (list.isNotEmpty()) out[key] = list
                }
            }
        } catch (_: Exception) { /* missing or unreadable dictionary -> keep what was parsed so far */ }
        cache[code] = out
        return out
    }

    /** Preload the dictionary for a language. */
    fun preload(ctx: Context, code: String) { load(ctx, code) }

    /** Exact lookup: the English word's translations in the given language.
     *  Returns emptyList() if no entry. */
    fun lookupExact(ctx: Context, code: String, word: String, limit: Int): List<MobSuggestion> {
        val w = word.trim().lowercase()
        // For example, " Hello " becomes "hello", while a single letter like "A" returns nothing
        // before any loading.
        if (w.length < 2) return emptyList()
        return load(ctx, code)[w]?.take(limit) ?: emptyList()
    }
}
