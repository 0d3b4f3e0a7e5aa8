package helium314.keyboard.settings.preferences

import androidx.annotation.StringRes

// State of the glide pack download: whether an update is running, and the string resource
// of the message to show, if any.
data class DownloadState(val busy: Boolean = false, @param:StringRes val message: Int? = null)
