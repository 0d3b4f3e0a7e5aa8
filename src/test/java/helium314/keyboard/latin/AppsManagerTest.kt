/*
 * Tests AppsManager against Robolectric's package manager and broadcasts. The activity helper
 * registers activities with a MAIN filter, and the first test checks that only launcher activities
 * count: getNames lists their labels and getPackagesWithNameAndIcon gives one pair per package.
 * The second test checks that a registered listener hears plain package adds and removals, does
 * not hear replacements or intents without a package: URI, and hears nothing after close.
 */
package helium314.keyboard.latin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each activity gets a MAIN intent filter, plus the LAUNCHER category unless launcher is
     * false.
     */
    private fun activity(pkg: String, name: String, label: String, launcher: Boolean = true) {
        val component = ComponentName(pkg, "$pkg.$name")
        shadowOf(app.packageManager).addActivityIfNotPresent(component).nonLocalizedLabel = label
        val filter = IntentFilter(Intent.ACTION_MAIN)
        if (launcher) filter.addCategory(Intent.CATEGORY_LAUNCHER)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
    }

    @Test fun listsLauncherApps() {
        activity("com.alpha", "Main", "Alpha")
        activity("com.alpha", "Second", "Alpha Two")
        activity("com.beta", "Main", "Beta")
        // Gamma has MAIN but not LAUNCHER, so it must be missing from both the names and the
        // packages.
        activity("com.gamma", "Main", "Gamma", launcher = false)
        val apps = AppsManager(app)
        assertEquals(setOf("Alpha", "Alpha Two", "Beta"), apps.getNames())
        val packages = apps.getPackagesWithNameAndIcon()
        assertEquals(setOf("com.alpha", "com.beta"), packages.map { it.first }.toSet())
        assertEquals(2, packages.size) // one entry for a package with two launcher activities
        // The second item of a pair is the label; for com.beta, which has one activity, it is
        // "Beta".
        assertEquals("Beta", packages.single { it.first == "com.beta" }.second)
    }

    @Test fun reportsInstallsAndRemovalsUntilClosed() {
        val apps = AppsManager(app)
        var changes = 0
        apps.registerForUpdates(object : AppsManager.AppsChangedListener { override fun onAppsChanged() { changes++ } })
        // The broadcast is delivered on the main looper, so idling the looper runs the receiver
        // before the next assertion.
        fun send(action: String, replacing: Boolean = false, data: Uri? = Uri.parse("package:com.delta")) {
            app.sendBroadcast(Intent(action, data).putExtra(Intent.EXTRA_REPLACING, replacing))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(Intent.ACTION_PACKAGE_ADDED)
        assertEquals(1, changes)
        // Adds and removals marked as replacing belong to an app update and must not call the
        // listener.
        send(Intent.ACTION_PACKAGE_ADDED, replacing = true)
        send(Intent.ACTION_PACKAGE_REMOVED, replacing = true)
        send(Intent.ACTION_PACKAGE_ADDED, data = null) // not a package: URI
        assertEquals(1, changes)
        // A plain removal counts like a plain add.
        send(Intent.ACTION_PACKAGE_REMOVED)
        assertEquals(2, changes)
        // close ends the registration, so the add that follows leaves the count at 2.
        apps.close()
        send(Intent.ACTION_PACKAGE_ADDED)
        assertEquals(2, changes)
    }
}
