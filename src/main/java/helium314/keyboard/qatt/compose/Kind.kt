/*
 * Declares three kinds, PA, QATT and NOM, with no behaviour attached.
 */
package helium314.keyboard.qatt.compose

enum class Kind { PA, QATT, NOM }
