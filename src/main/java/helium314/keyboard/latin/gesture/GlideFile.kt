package helium314.keyboard.latin.gesture

/** One downloadable file with its size, SHA-256 hash and optional URL. */
data class GlideFile(val size: Long, val sha256: String, val url: String?)
