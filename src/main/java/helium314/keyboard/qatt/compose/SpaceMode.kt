/*
 * Four space modes, declared as plain constants with no data.
 */
package helium314.keyboard.qatt.compose

enum class SpaceMode { NONE, PA, QATT, NOM }
