/*
 * Returns null for every item, whatever the item is.
 */
package helium314.keyboard.settings.screens.gesturedata

object NullKeyFunction : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
