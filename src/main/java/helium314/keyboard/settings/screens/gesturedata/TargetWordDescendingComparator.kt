/*
 * Orders gesture entries by target word in reverse, by swapping the arguments passed to the
 * supplied string comparator.
 */
package helium314.keyboard.settings.screens.gesturedata

import helium314.keyboard.latin.utils.GestureDataInfo

class TargetWordDescendingComparator(private val comparator: Comparator<String>) : Comparator<GestureDataInfo> {
    override fun compare(a: GestureDataInfo, b: GestureDataInfo): Int {
        return comparator.compare(b.targetWord, a.targetWord)
    }
}
