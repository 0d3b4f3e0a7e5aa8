package helium314.keyboard.latin.gesture

/**
 * A single gesture-typing candidate.
 *
 * @param word The word itself.
 * @param language The language of the word, or null.
 */
data class GlideCandidate(
    val word: String,
    val language: String?,
)
