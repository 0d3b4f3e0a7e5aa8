/*
 * Converts strings between canonical decomposed (NFD) and composed (NFC) Unicode form.
 */
package helium314.keyboard.qatt

import java.text.Normalizer

internal fun nfd(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFD)

internal fun nfc(s: String): String = Normalizer.normalize(s, Normalizer.Form.NFC)
