/*
 * Renders one row of a lazy gesture-data list: the entry at the given index is wrapped in a
 * swipe-to-dismiss box, and dismissal from start to end goes to SwipeDeleteAction. The class holds
 * the shared list state, the filter and sort settings, the pending delete jobs map and the
 * selection set. It hands them to the swipe, toggle and bulk-delete callbacks it builds for each
 * row. Swiping is turned off while any entry is selected, so selection mode and swipe-delete never
 * overlap.
 */
package helium314.keyboard.settings.screens.gesturedata

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import helium314.keyboard.latin.utils.GestureDataDao
import helium314.keyboard.latin.utils.GestureDataInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ReviewItemContent(private val items: List<GestureDataInfo>, private val deleteJobs: MutableMap<Long, Job>, private val scope: CoroutineScope, private val dao: GestureDataDao, private val ctx: Context, private val selected: MutableState<Set<Long>>, private val gestureDataInfos: MutableState<List<GestureDataInfo>>, private val includeActive: MutableState<Boolean>, private val includeBackground: MutableState<Boolean>, private val filter: MutableState<String>, private val startDate: MutableState<Long?>, private val endDate: MutableState<Long?>, private val includeExported: MutableState<Boolean>, private val singleInstancePerWord: MutableState<Boolean>, private val sortByName: MutableState<Boolean>, private val reverseSort: MutableState<Boolean>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items[index] throws if the index is outside items, so the index must come from the same
        // list the lazy layout counts.
        val entry = items[index]
        val dismissState = rememberSwipeToDismissBoxState()
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = SwipeBackgroundContent(
                dismissState,
                deleteJobs,
                entry,
                scope
            ),
            enableDismissFromEndToStart = false,
            gesturesEnabled = selected.value.isEmpty(),
            onDismiss = remember(
                deleteJobs,
                entry,
                scope,
                dao,
                ctx
            ) {
                // Remembered with keys that omit gestureDataInfos, so the action keeps the state
                // object it first captured until one of the keyed values changes.
                SwipeDeleteAction(
                    deleteJobs,
                    entry,
                    scope,
                    dao,
                    ctx,
                    gestureDataInfos
                )
            }
        ) {
            // Passes the selected flag, the selection-mode flag and remembered toggle and
            // bulk-delete callbacks; the bulk-delete callback is rebuilt only when scope, dao or
            // one of its keyed states changes.
            GestureDataEntry(entry, selected.value.contains(entry.id),
            selected.value.isNotEmpty(), remember(selected, entry) { ToggleSelection(entry, selected)}, remember(
                scope,
                dao,
                filter,
                startDate,
                endDate,
                includeActive,
                includeBackground,
                includeExported,
                selected,
                singleInstancePerWord,
                sortByName,
                reverseSort
            ) { DeleteSelected(scope, dao, includeActive, includeBackground, filter, startDate, endDate, includeExported, selected, singleInstancePerWord, sortByName, reverseSort, gestureDataInfos) })
        }
    }
}
