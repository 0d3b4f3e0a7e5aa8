/*
 * Shows a full-screen update screen, built in code, that follows a Download job for the Release
 * described by the launching Intent's extras and starts the package installer once the job reports
 * "ready". onCreate checks the extras, builds the views and obtains the job. onResume attaches the
 * activity with observe and redraws, and onPause detaches it. render maps the job's state string
 * to the progress bar, status text and action button. The permissionRequested and
 * installationAttempted flags are kept through saved state, so recreating the screen does not
 * launch the installer again.
 */
package studio.beldavan.updater;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/** Full-screen download, verification, and installation surface. */
public final class UpdateActivity extends Activity {
	/**
	 * Request code for the unknown-sources settings screen; onActivityResult looks for it to
	 * re-arm installation.
	 */
	private static final int PERMISSION = 82;
	/**
	 * Request code passed with the installer Intent.
	 */
	private static final int INSTALL = 81;

	private Download job;
	private TextView status;
	private ProgressBar progress;
	private Button action;
	/**
	 * permissionRequested swaps the ready text for the permission message. installationAttempted
	 * keeps render from reopening the installer on every redraw.
	 */
	private boolean permissionRequested, installationAttempted;
	/**
	 * Context used to build views and format strings; it is the activity itself unless the intent
	 * carries a locale.
	 */
	private Context localized;

	@Override public void onCreate(Bundle state) {
		super.onCreate(state);
		if (state != null) {
			permissionRequested = state.getBoolean("permissionRequested");
			installationAttempted = state.getBoolean("installationAttempted");
		}
		localized = this;
		String locale = getIntent().getStringExtra("locale");
		// A non-empty "locale" extra such as "fr-FR" builds a configuration context with that
		// locale list, wrapped in a light no-action-bar theme for the views built from it.
		if (locale != null && !locale.isEmpty()) {
			Configuration configuration = new Configuration(getResources().getConfiguration());
			configuration.setLocales(LocaleList.forLanguageTags(locale));
			localized = new ContextThemeWrapper(createConfigurationContext(configuration),
					android.R.style.Theme_Material_Light_NoActionBar);
		}
		Release release = new Release(getIntent().getStringExtra("version"), getIntent().getLongExtra("code", 0),
				getIntent().getStringExtra("url"), getIntent().getStringExtra("sha256"),
				getIntent().getLongExtra("size", 0));
		// A missing url or hash closes the screen before any view or job exists. So does a size or
		// code of zero or less, which includes the getLongExtra default of 0 when the extra is
		// absent.
		if (release.url == null || release.sha256 == null || release.size <= 0 || release.code <= 0) {
			finish();
			return;
		}
		LinearLayout content = new LinearLayout(localized);
		content.setOrientation(LinearLayout.VERTICAL);
		// 24dp in pixels; at density 2.0 this is 48px.
		int padding = (int) (24f * getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		// Adds the system window insets to the base padding so content clears the system bars;
		// with 48px padding and a 63px top inset, the top padding becomes 111px.
		content.setOnApplyWindowInsetsListener((view, insets) -> {
			view.setPadding(padding + insets.getSystemWindowInsetLeft(), padding + insets.getSystemWindowInsetTop(),
					padding + insets.getSystemWindowInsetRight(), padding + insets.getSystemWindowInsetBottom());
			return insets;
		});
		TextView title = new TextView(localized);
		title.setText(R.string.camille_update_title);
		title.setTextSize(24);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) title.setAccessibilityHeading(true);
		content.addView(title);
		status = new TextView(localized);
		status.setTextSize(18);
		status.setPadding(0, padding, 0, padding);
		content.addView(status);
		progress = new ProgressBar(localized, null, android.R.attr.progressBarStyleHorizontal);
		progress.setMax(100);
		content.addView(progress);
		action = new Button(localized);
		action.setMinHeight((int) (48f * getResources().getDisplayMetrics().density));
		content.addView(action);
		Button later = new Button(localized);
		later.setText(R.string.camille_update_later);
		later.setOnClickListener(view -> finish());
		content.addView(later);
		ScrollView scroll = new ScrollView(localized);
		scroll.setFillViewport(true);
		scroll.addView(content);
		setContentView(scroll);
		// Only obtains the job here; observation starts in onResume, which follows onCreate.
		job = Download.obtain(this, release);
		action.setOnClickListener(view -> {
			// When failed, the button retries by obtaining a new job and observing it at once,
			// because no onResume follows the click; in any other state it installs.
			if ("failed".equals(job.state)) {
				job = Download.obtain(this, release);
				job.observe(this);
				render();
			} else install();
		});
	}

	@Override public void onResume() {
		super.onResume();
		if (job != null) {
			job.observe(this);
			render();
		}
	}

	@Override public void onPause() {
		if (job != null) job.detach(this);
		super.onPause();
	}

	@Override public void onSaveInstanceState(Bundle state) {
		state.putBoolean("permissionRequested", permissionRequested);
		state.putBoolean("installationAttempted", installationAttempted);
		super.onSaveInstanceState(state);
	}

	@Override protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// A return from settings with the grant now present clears the attempt flag, so the next
		// render launches the installer; a denial leaves it set until Install is pressed.
		if (request == PERMISSION && getPackageManager().canRequestPackageInstalls()) installationAttempted = false;
	}

	void render() {
		// Job callbacks can arrive while the activity is finishing or destroyed, so drawing then
		// is skipped.
		if (isFinishing() || isDestroyed() || job == null) return;
		boolean ready = "ready".equals(job.state), failed = "failed".equals(job.state);
		progress.setVisibility(ready || failed ? View.GONE : View.VISIBLE);
		progress.setProgress(job.percent);
		progress.setIndeterminate("verifying".equals(job.state));
		action.setVisibility(ready || failed ? View.VISIBLE : View.GONE);
		action.setText(failed ? R.string.camille_update_retry : R.string.camille_update_install);
		// The permission message shows only after settings were opened and the grant is still
		// missing.
		if (ready) status.setText(permissionRequested && !getPackageManager().canRequestPackageInstalls()
				? R.string.camille_update_permission : R.string.camille_update_ready);
		else if (failed) status.setText(R.string.camille_update_failed);
		else if ("verifying".equals(job.state)) status.setText(R.string.camille_update_verifying);
		else status.setText(localized.getString(R.string.camille_update_downloading, job.percent));
		// Installs automatically once per attempt; without the flag every redraw in the ready
		// state would reopen the installer.
		if (ready && !installationAttempted) install();
	}

	private void install() {
		// The attempt never proves installation; a returned permission grant clears it so that
		// the next render starts a fresh install.
		installationAttempted = true;
		try {
			// Without the unknown-sources grant, opens this app's settings page and stops; the
			// outcome comes back through onActivityResult.
			if (!getPackageManager().canRequestPackageInstalls()) {
				permissionRequested = true;
				status.setText(R.string.camille_update_permission);
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
						Uri.parse("package:" + getPackageName())), PERMISSION);
				return;
			}
			// The APK is read from a content authority built from this package name; the grant
			// flag plus the ClipData give the installer read access to that URI.
			Uri uri = Uri.parse("content://" + getPackageName() + ".camille-updater/update.apk");
			Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(uri,
					"application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					.putExtra(Intent.EXTRA_RETURN_RESULT, true);
			intent.setClipData(ClipData.newRawUri("APK", uri));
			startActivityForResult(intent, INSTALL);
		} catch (RuntimeException failure) {
			// Any runtime failure, such as no activity handling the intent, shows the
			// install-failed text instead of crashing.
			status.setText(R.string.camille_update_install_failed);
		}
	}
}
