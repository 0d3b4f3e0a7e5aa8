/*
 * Maps a list index to the key function's result for that item.
 */
package helium314.keyboard.settings.screens.gesturedata

class ItemKeyAt(val key: (Any) -> Any, val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
