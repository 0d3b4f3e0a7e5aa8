/*
 * Parses a pinned release manifest into a GlideRelease, failing with IllegalArgumentException
 * unless bridge is 1, abi is arm64-v8a and minSdk is at most sdk. The library and the en and fr
 * model entries each pass through file's size and hash checks.
 */
package helium314.keyboard.latin.gesture

import org.json.JSONObject

object GlideCatalog {
    // size must be within 1..96000000 bytes and the hash a lowercase hex SHA-256
    private fun file(data: JSONObject): GlideFile {
        val size = data.getLong("size")
        val sha256 = data.getString("sha256")
        require(size in 1..96_000_000L && sha256.matches(Regex("[0-9a-f]{64}")))
        // optString yields an empty string for a missing url, which ifEmpty turns into null.
        return GlideFile(size, sha256, data.optString("url").ifEmpty { null })
    }

    fun pinned(json: String, sdk: Int): GlideRelease {
        val data = JSONObject(json)
        require(data.getInt("bridge") == 1 && data.getString("abi") == "arm64-v8a")
        require(data.getInt("minSdk") <= sdk)
        val models = data.getJSONObject("models")
        return GlideRelease(
            data.getString("version"),
            data.getInt("code"),
            data.getLong("modelVersion"),
            file(data.getJSONObject("library")),
            listOf("en", "fr").associateWith { file(models.getJSONObject(it)) },
        )
    }
}
