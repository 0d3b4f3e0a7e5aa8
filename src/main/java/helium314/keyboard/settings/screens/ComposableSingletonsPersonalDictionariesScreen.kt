package helium314.keyboard.settings.screens

import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import helium314.keyboard.latin.R

/**
 * Lambdas are created once when the object initializes; the text lambda calls stringResource only
 * when it runs in composition, so it follows the current configuration.
 */
internal object ComposableSingletonsPersonalDictionariesScreen {
    // Singleton lambda for a Text showing R.string.edit_personal_dictionary
    @JvmField
    val editPersonalDictionaryText: @Composable () -> Unit =
        { Text(text = stringResource(id = R.string.edit_personal_dictionary)) }

    // Singleton lambda for PersonalDictionariesScreen content
    private val personalDictionariesContent: @Composable () -> Unit = { PersonalDictionariesScreen {} }

    // Singleton lambda for Surface wrapping PersonalDictionariesScreen
    private val personalDictionariesSurface: @Composable () -> Unit =
        { Surface { personalDictionariesContent() } }
}
