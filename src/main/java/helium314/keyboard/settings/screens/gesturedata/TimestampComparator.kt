/*
 * Orders gesture entries by timestamp with compareValues, so smaller (older) timestamps come
 * first.
 */
package helium314.keyboard.settings.screens.gesturedata

import helium314.keyboard.latin.utils.GestureDataInfo

class TimestampComparator : Comparator<GestureDataInfo> {
    override fun compare(a: GestureDataInfo, b: GestureDataInfo): Int {
        return compareValues(a.timestamp, b.timestamp)
    }
}
