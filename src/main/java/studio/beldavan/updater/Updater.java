/*
 * Runs update checks for the whole process as activity lifecycle callbacks. When the prompt host
 * resumes, a Lookup runs on a single background thread, and its result is posted to the main
 * thread, where offer shows a dialog for any available Release. Accepting the dialog runs the
 * lookup again; if a release is still returned, UpdateActivity is launched with its fields and the
 * host's locale as extras. Mutable fields are touched only on the main thread, which is why
 * background work posts back through MAIN. Pausing the host clears the foreground reference and
 * dismisses the dialog.
 */
package studio.beldavan.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** Process-lifetime owner of update checks and the update prompt. */
final class Updater implements Application.ActivityLifecycleCallbacks {
	/**
	 * Set once by initialize; stays null when the app id string is empty, which turns every entry
	 * point into a no-op.
	 */
	private static Updater instance;
	/**
	 * A single thread, so checks and refreshes run one at a time in submission order.
	 */
	static final ExecutorService IO = Executors.newSingleThreadExecutor();
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Application app;
	private final Lookup lookup;
	/**
	 * Weak so the host is not kept alive; cleared when the host pauses.
	 */
	private WeakReference<Activity> foreground = new WeakReference<>(null);
	/**
	 * Non-null while a prompt is showing; onActivityResumed and offer both refuse to start another
	 * while it is set.
	 */
	private AlertDialog dialog;
	/**
	 * Result of the last completed check: null when nothing was found or the lookup failed.
	 */
	private Release available;
	/**
	 * checking prevents overlapping checks. manualCheck makes the next completion show a toast
	 * even when no update is found.
	 */
	private boolean checking, manualCheck;

	/** Supplies the newest compatible catalogue entry. */
	@FunctionalInterface
	interface Lookup {
		Release latest() throws PackageManager.NameNotFoundException, IOException, JSONException;
	}

	Updater(Application application, Lookup source) {
		app = application;
		lookup = source;
		// Removes the snooze and next-check keys on every construction, so no stored delay is
		// consulted anywhere here.
		application.getSharedPreferences("camille-updater", Context.MODE_PRIVATE).edit().remove("snooze")
				.remove("nextCheck").remove("nextCheckV2").apply();
	}

	private Updater(Application application) {
		this(application, () -> latest(application));
	}

	static void initialize(Application application) {
		// A second call, or an empty app id, changes nothing.
		if (instance != null || application.getString(R.string.camille_update_app_id).isEmpty()) return;
		instance = new Updater(application);
		application.registerActivityLifecycleCallbacks(instance);
	}

	static void checkNow(Activity activity) {
		initialize(activity.getApplication());
		if (instance == null) return;
		instance.foreground = new WeakReference<>(activity);
		instance.manualCheck = true;
		Toast.makeText(activity, R.string.camille_update_checking, Toast.LENGTH_SHORT).show();
		// If a check is already running, the manual flag is picked up by that check's completion,
		// which shows the toast.
		if (!instance.checking) instance.check();
	}

	private static Release latest(Application application) throws PackageManager.NameNotFoundException, IOException, JSONException {
		String appId = application.getString(R.string.camille_update_app_id);
		JSONObject catalogue = new JSONObject(Transfer.catalogue(appId));
		PackageInfo package_ = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		// Debuggable builds ask the catalogue for the "debug" channel; all others ask for
		// "release".
		String channel = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				? "debug" : "release";
		// Release.select also receives the device ABIs and the installed version code.
		return Release.select(catalogue, appId, application.getString(R.string.camille_update_edition),
				channel, Arrays.asList(Build.SUPPORTED_ABIS), code(package_));
	}

	static long code(PackageInfo package_) {
		// getLongVersionCode exists from API 28; earlier devices use the int versionCode, widened
		// to long.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				? package_.getLongVersionCode() : package_.versionCode;
	}

	@Override public void onActivityCreated(Activity activity, Bundle state) {}
	@Override public void onActivityStarted(Activity activity) {}

	@Override public void onActivityResumed(Activity activity) {
		String target = app.getString(R.string.camille_update_prompt_activity);
		// An empty prompt-activity string makes the launcher activity the host; otherwise the
		// resumed class name must match exactly.
		if (target.isEmpty()) {
			// Without a configured host, only the package's own launcher Activity may host the prompt.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			if (launch == null || !activity.getComponentName().equals(launch.getComponent())) return;
		} else if (!target.equals(activity.getComponentName().getClassName()))
			return;
		foreground = new WeakReference<>(activity);
		// While a check runs or a dialog shows, resuming does nothing more; otherwise every host
		// resume starts a fresh check.
		if (checking || dialog != null) return;
		check();
	}

	private void check() {
		checking = true;
		IO.execute(() -> {
			Release discovered = null; boolean succeeded = false;
			// Any lookup exception leaves discovered null and succeeded false; it is only logged,
			// and the next host resume retries.
			try { discovered = lookup.latest(); succeeded = true; }
			catch (Exception failure) { Log.w("CamilleUpdater", "Update catalogue check failed; retrying on next foreground entry", failure); }
			// Effectively final copies so the main-thread lambda can capture them.
			Release found = discovered; boolean checked = succeeded;
			MAIN.post(() -> {
				checking = false;
				available = found;
				Activity activity = foreground.get();
				// A manual check with no result shows an up-to-date toast if the lookup succeeded,
				// or a check-failed toast if it did not; a found release goes to the dialog
				// instead.
				if (manualCheck && activity != null && !activity.isFinishing() && !activity.isDestroyed()
						&& found == null)
					Toast.makeText(activity, checked ? R.string.camille_update_current
							: R.string.camille_update_check_failed, Toast.LENGTH_LONG).show();
				manualCheck = false;
				offer();
			});
		});
	}

	private void offer() {
		Activity activity = foreground.get();
		// Shows nothing without a live host, without a release, or while a prompt is already open.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()
				|| available == null || dialog != null) return;
		dialog = new AlertDialog.Builder(activity).setTitle(R.string.camille_update_title)
				.setMessage(activity.getString(R.string.camille_update_available, available.version))
				.setPositiveButton(R.string.camille_update_download,
						(prompt, which) -> downloadLatest(activity))
				.setNegativeButton(R.string.camille_update_later, (prompt, which) -> {
				}).create();
		// Any dismissal frees the slot so a later resume can check and prompt again.
		dialog.setOnDismissListener(prompt -> dialog = null);
		dialog.show();
	}

	private void downloadLatest(Activity activity) {
		// Fetches again instead of reusing available, so the launched download matches the
		// catalogue at the moment of acceptance.
		Toast.makeText(activity, R.string.camille_update_checking, Toast.LENGTH_SHORT).show();
		IO.execute(() -> {
			Release selected;
			try { selected = lookup.latest(); }
			catch (Exception failure) {
				Log.w("CamilleUpdater", "Could not refresh accepted update", failure);
				MAIN.post(() -> {
					if (foreground.get() == activity && !activity.isFinishing() && !activity.isDestroyed())
						Toast.makeText(activity, R.string.camille_update_check_failed, Toast.LENGTH_LONG).show();
				});
				return;
			}
			MAIN.post(() -> {
				// Results are dropped if the accepting host is no longer in front or is finishing.
				if (foreground.get() != activity || activity.isFinishing() || activity.isDestroyed()) return;
				if (selected == null) {
					Toast.makeText(activity, R.string.camille_update_current, Toast.LENGTH_LONG).show();
					return;
				}
				// Extra names match those UpdateActivity reads in onCreate; locale carries the
				// host's language tags, for example "en-US,fr".
				Intent intent = new Intent(activity, UpdateActivity.class)
						.putExtra("version", selected.version).putExtra("code", selected.code)
						.putExtra("url", selected.url).putExtra("sha256", selected.sha256)
						.putExtra("size", selected.size)
						.putExtra("locale", activity.getResources().getConfiguration()
								.getLocales().toLanguageTags());
				activity.startActivity(intent);
			});
		});
	}

	@Override public void onActivityPaused(Activity activity) {
		if (foreground.get() == activity) {
			foreground.clear();
			// dismiss also fires the dismiss listener; setting null directly leaves the slot empty
			// either way.
			if (dialog != null) { dialog.dismiss(); dialog = null; }
		}
	}

	@Override public void onActivityStopped(Activity activity) {}

	@Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

	@Override public void onActivityDestroyed(Activity activity) {}
}
