/*
 * Lists launcher-visible activities through the PackageManager and reports app installs and
 * removals to a single listener. registerForUpdates stores the listener and registers this object
 * as a receiver for package broadcasts. onReceive forwards every event that is not a replacing
 * update. close unregisters and drops the listener, so it must only follow registerForUpdates,
 * since unregistering a receiver that is not registered throws.
 */
package helium314.keyboard.latin

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

class AppsManager (private val context: Context) : BroadcastReceiver() {

    interface AppsChangedListener {
        fun onAppsChanged()
    }

    private val packageManager: PackageManager = context.packageManager
    private var listener: AppsChangedListener? = null

    fun getNames(): HashSet<String> {
        val launchIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val launcherApps: List<ResolveInfo> = packageManager.queryIntentActivities(launchIntent, 0)
        // Labels go into a set, so two launcher activities with the same label yield a single
        // entry.
        return launcherApps.mapTo(HashSet(launcherApps.size)) { resolveInfo -> resolveInfo.activityInfo.loadLabel(packageManager).toString() }
    }

    fun registerForUpdates(listener: AppsChangedListener) {
        this.listener = listener
        val filter = IntentFilter ()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry package: URIs, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        context.registerReceiver(this, filter)
    }

    fun close() {
        context.unregisterReceiver(this)
        listener = null
    }

    @SuppressLint("MissingSuperCall")
    override fun onReceive(context: Context, intent: Intent) {
        val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
        // updates of an already installed app are ignored
        if (!replacing) {
            listener?.onAppsChanged()
        }
    }

    fun getPackagesWithNameAndIcon(): List<Triple<String, String, Drawable>> {
        val launchIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // distinctBy keeps the first activity of each package, so an app with two launcher
        // activities appears once, with that activity's label and icon.
        return packageManager.queryIntentActivities(launchIntent, 0)
            .distinctBy { it.activityInfo.packageName }
            .map { Triple(it.activityInfo.packageName, it.activityInfo.loadLabel(packageManager).toString(), it.activityInfo.loadIcon(packageManager)) }
    }
}
