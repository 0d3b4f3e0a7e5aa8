package helium314.keyboard.qatt.compose

/** Is the header of the font file recognizable? */
object FontFile {
    fun looksLikeFont(header: ByteArray): Boolean {
        // Fewer than four bytes cannot hold the format tag.
        if (header.size < 4) return false
        return header.take(4) == listOf<Byte>(0, 1, 0, 0) || // TrueType
            String(header, 0, 4, Charsets.ISO_8859_1).let { it == "OTTO" || it == "true" }
    }
}
