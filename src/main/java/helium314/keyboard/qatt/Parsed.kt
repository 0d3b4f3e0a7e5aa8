/*
 * Parse result for one word, read by PaText and QattText.
 */
package helium314.keyboard.qatt

data class Parsed(
    private val code: String, val qatt: String?, val hop: String?,
    val onset: String, val glide: String, val vowel: String, val coda: String, val tone: String,
)
