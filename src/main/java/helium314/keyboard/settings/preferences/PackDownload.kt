/*
 * Runs at most one glide pack update at a time on the IO dispatcher and publishes each step as a
 * DownloadState for the preference screen to collect.
 */
package helium314.keyboard.settings.preferences

import android.content.Context
import android.util.Log

import helium314.keyboard.latin.R
import helium314.keyboard.latin.gesture.GlidePack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Runs the glide pack update in the background and publishes its progress through [state].
object PackDownload {
    val state = MutableStateFlow(DownloadState())

    // SupervisorJob, so a failed update does not cancel the scope for later updates.
    private val worker = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Synchronized
    fun start(context: Context) {
        // Checking and setting busy inside the synchronized method, before launching, makes a
        // second quick call return early.
        if (state.value.busy) return
        state.value = DownloadState(busy = true, message = R.string.google_glide_checking)
        worker.launch {
            try {
                // Progress messages are published with busy kept true, and a normal finish resets
                // to the idle default. An exception instead leaves busy false with the error
                // message, so start can run again.
                GlidePack.update(context) { state.value = DownloadState(busy = true, message = it) }
                state.value = DownloadState()
            } catch (e: Exception) {
                Log.w("GlideUpdate", "Pack update failed", e)
                state.value = DownloadState(message = R.string.google_glide_error)
            }
        }
    }
}
