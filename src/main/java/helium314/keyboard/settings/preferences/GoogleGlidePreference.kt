/*
 * Shows a settings row for the glide pack whose description is recomputed whenever
 * PackDownload.state emits, combining the installed pack's version with a status line. Tapping
 * starts a download when no pack is installed, opens the about destination otherwise, and does
 * nothing while an update runs.
 */
package helium314.keyboard.settings.preferences

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import helium314.keyboard.latin.R
import helium314.keyboard.latin.gesture.GlidePack
import helium314.keyboard.settings.Setting
import helium314.keyboard.settings.SettingsDestination

@Composable
fun GoogleGlidePreference(setting: Setting) {
    val context = LocalContext.current.applicationContext
    val state by PackDownload.state.collectAsState()
    val current = GlidePack.current(context)

    // A pending message, from a running update or a failed one, outranks the install state, so an
    // error stays visible until another update replaces it.
    val status = when {
        state.busy -> stringResource(requireNotNull(state.message))
        state.message != null -> stringResource(requireNotNull(state.message))
        current == null -> stringResource(R.string.google_glide_get)
        else -> stringResource(R.string.google_glide_check)
    }
    val version = current?.let { stringResource(R.string.google_glide_version, it.version) }

    Preference(
        name = setting.title,
        onClick = {
            if (!state.busy) {
                if (current == null) PackDownload.start(context)
                else SettingsDestination.navigateTo("about")
            }
        },
        description = listOfNotNull(version, status).joinToString("\n"),
    )
}
