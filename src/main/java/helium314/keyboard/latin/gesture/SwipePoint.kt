/*
 * A point on the keyboard, used for stroke samples and key centres.
 */
package helium314.keyboard.latin.gesture

data class SwipePoint(val x: Float, val y: Float)
