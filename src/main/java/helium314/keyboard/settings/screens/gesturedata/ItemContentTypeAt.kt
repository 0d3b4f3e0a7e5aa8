/*
 * Adapts a per-item content-type function into an index lookup over items.
 */
package helium314.keyboard.settings.screens.gesturedata

class ItemContentTypeAt(val contentType: (Any) -> Any?, val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
