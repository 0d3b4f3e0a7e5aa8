/*
 * Orders gesture entries by target word, handing the whole comparison to the supplied string
 * comparator.
 */
package helium314.keyboard.settings.screens.gesturedata

import helium314.keyboard.latin.utils.GestureDataInfo

class TargetWordComparator(private val comparator: Comparator<String>) : Comparator<GestureDataInfo> {
    override fun compare(a: GestureDataInfo, b: GestureDataInfo): Int {
        return comparator.compare(a.targetWord, b.targetWord)
    }
}
