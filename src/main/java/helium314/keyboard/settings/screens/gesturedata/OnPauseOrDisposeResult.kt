/*
 * Lifecycle pause-or-dispose result whose run step does nothing, for resume effects that leave
 * nothing to undo when paused or disposed.
 */
package helium314.keyboard.settings.screens.gesturedata

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class OnPauseOrDisposeResult(private val scope: LifecycleResumePauseEffectScope) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // nothing to undo on pause or dispose
    }
}
