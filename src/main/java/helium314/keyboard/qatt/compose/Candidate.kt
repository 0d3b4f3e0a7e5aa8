package helium314.keyboard.qatt.compose

/** A candidate you can pick. */
data class Candidate(val kind: Kind, val text: String, val reading: String? = null)
