/*
 * Jumps a Compose scroll position back to its top without animating.
 */
package helium314.keyboard.settings.screens.gesturedata

import androidx.compose.foundation.ScrollState

private suspend fun scrollToStart(scroll: ScrollState) {
    // Offset 0 is the start; scrollTo suspends, so callers need a coroutine.
    scroll.scrollTo(0)
}
