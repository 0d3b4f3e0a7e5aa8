/*
 * A kotlinx-serializable value record holding an optional hash, a type and an optional language.
 */
package helium314.keyboard.latin.utils

import kotlinx.serialization.Serializable

/**
 * The private hash is still serialized, though other Kotlin code cannot read it.
 */
@Serializable
data class DictInfo(
    private val hash: String?,
    val type: String,
    val language: String?,
)
