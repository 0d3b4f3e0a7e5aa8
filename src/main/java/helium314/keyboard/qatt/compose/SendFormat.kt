/*
 * The two formats a SendChoice can carry: text or image.
 */
package helium314.keyboard.qatt.compose

enum class SendFormat { TEXT, IMAGE }
