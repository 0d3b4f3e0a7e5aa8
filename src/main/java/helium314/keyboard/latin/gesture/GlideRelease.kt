/*
 * Describes one pinned release with its library and per-language model files.
 */
package helium314.keyboard.latin.gesture

data class GlideRelease(val version: String, val code: Int, val modelVersion: Long,
                        val library: GlideFile, val models: Map<String, GlideFile>)
