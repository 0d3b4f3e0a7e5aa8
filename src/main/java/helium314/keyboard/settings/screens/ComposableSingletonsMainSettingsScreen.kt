/*
 * Keeps composable lambdas as stored single instances: five identical RowScope lambdas that each
 * draw NextScreenIcon, and a private lambda that renders MainSettingsScreen with twelve no-op
 * callbacks, which a second private lambda wraps in a Surface.
 */
package helium314.keyboard.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import helium314.keyboard.latin.utils.NextScreenIcon

/**
 * Because this is an object, each lambda is built once, when the object is first accessed, and is
 * then shared by every reader.
 */
internal object ComposableSingletonsMainSettingsScreen {
    // Singleton lambda for NextScreenIcon with RowScope receiver
    @JvmField
    val nextScreenIcon1: @Composable RowScope.() -> Unit = { NextScreenIcon() }
    @JvmField
    val nextScreenIcon2: @Composable RowScope.() -> Unit = { NextScreenIcon() }
    @JvmField
    val nextScreenIcon3: @Composable RowScope.() -> Unit = { NextScreenIcon() }
    @JvmField
    val nextScreenIcon4: @Composable RowScope.() -> Unit = { NextScreenIcon() }
    @JvmField
    val nextScreenIcon5: @Composable RowScope.() -> Unit = { NextScreenIcon() }

    // Singleton lambda for MainSettingsScreen content
    private val mainSettingsContent: @Composable () -> Unit =
        { MainSettingsScreen({}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) }

    // Singleton lambda for Surface wrapping MainSettingsScreen
    private val mainSettingsSurface: @Composable () -> Unit =
        { Surface { mainSettingsContent() } }
}
