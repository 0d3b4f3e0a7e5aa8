/*
 * Pairs a translated word with a gloss kept private.
 */
package helium314.keyboard.mobtranslate

data class MobSuggestion(val target: String, private val gloss: String)
