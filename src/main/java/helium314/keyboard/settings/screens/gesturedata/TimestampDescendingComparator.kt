/*
 * Reverses the timestamp ordering by swapping the arguments to compareValues rather than negating
 * its result.
 */
package helium314.keyboard.settings.screens.gesturedata

import helium314.keyboard.latin.utils.GestureDataInfo

/** Orders by timestamp, newest first. */
class TimestampDescendingComparator : Comparator<GestureDataInfo> {
    override fun compare(a: GestureDataInfo, b: GestureDataInfo): Int {
        return compareValues(b.timestamp, a.timestamp)
    }
}
