/*
 * Value holder for an installed directory, its version strings and model number.
 */
package helium314.keyboard.latin.gesture

import java.io.File

data class InstalledGlide(
    val root: File,
    val version: String,
    private val code: Int,
    val modelVersion: Long,
)
