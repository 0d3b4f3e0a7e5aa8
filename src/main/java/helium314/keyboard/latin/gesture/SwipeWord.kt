/*
 * A dictionary entry: displayed text, key letters, frequency and offensive flag.
 */
package helium314.keyboard.latin.gesture

data class SwipeWord(
    val text: String,
    val keys: String,
    val frequency: Int,
    val offensive: Boolean
)
