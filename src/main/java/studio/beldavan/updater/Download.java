/*
 * Runs one background download of a release into the app cache, verifies it and reports progress
 * to one observing UpdateActivity. obtain creates or reuses the shared instance and starts run on
 * Updater.IO. run writes the volatile state and percent fields, and changed posts a render of the
 * observer to Updater.MAIN. State goes from downloading to verifying to ready, or to failed on any
 * exception.
 */
package studio.beldavan.updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

final class Download {
    static Download current;

    final Release release;
    volatile String state = "downloading";
    volatile int percent;
    private WeakReference<UpdateActivity> observer = new WeakReference<>(null);

    private Download(Release release) { this.release = release; }

    static synchronized Download obtain(Context context, Release release) {
        // Reuses the running or finished download with the same hash, so reopening the screen does
        // not restart it; a failed one is replaced by a fresh instance.
        if (current != null && current.release.sha256.equals(release.sha256)
                && !"failed".equals(current.state)) {
            return current;
        }
        Download download = new Download(release);
        current = download;
        // The worker gets the application context so it holds no reference to the calling
        // activity.
        Context app = context.getApplicationContext();
        Updater.IO.execute(() -> download.run(app));
        return download;
    }

    void observe(UpdateActivity activity) { observer = new WeakReference<>(activity); }

    void detach(UpdateActivity activity) {
        // Clears only when the same activity is still registered, so an older activity's detach
        // cannot drop a newer observer.
        if (observer.get() == activity) observer.clear();
    }

    private void changed() {
        Updater.MAIN.post(() -> {
            var activity = observer.get();
            if (activity != null) activity.render();
        });
    }

    private void run(Context context) {
        var directory = new File(context.getCacheDir(), "camille-updater");
        var temporary = new File(directory, "update.part");
        var ready = new File(directory, "update.apk");
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create cache");
            }
            boolean verified = false;
            // A saved update.apk is reused if it still matches the release size and hash;
            // otherwise it is deleted and downloaded again.
            if (ready.isFile()) {
                try {
                    Transfer.verify(ready, release.size, release.sha256);
                    verified = true;
                } catch (Exception stale) {
                    if (!ready.delete()) throw new IOException("Cannot clear cache");
                }
            }
            if (!verified) {
                Transfer.download(release, temporary, value -> {
                    percent = value;
                    changed();
                });
            }
            state = "verifying";
            changed();
            // A freshly downloaded file is renamed to update.apk only after it passes validation.
            validate(context, verified ? ready : temporary, release);
            if (!verified && !temporary.renameTo(ready)) throw new IOException("Cannot save update");
            state = "ready";
        } catch (Exception ignored) {
            // Any failure removes both files so a retry starts from an empty cache entry.
            temporary.delete();
            ready.delete();
            state = "failed";
        }
        changed();
    }

    /** Validates APK metadata against the installed package and its current signers. */
    static void validate(Context context, File apk, Release expected)
            throws PackageManager.NameNotFoundException, IOException {
        var packages = context.getPackageManager();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        var info = packages.getPackageArchiveInfo(apk.getAbsolutePath(), flags);
        var installed = packages.getPackageInfo(context.getPackageName(), flags);
        // Order matters here: info and applicationInfo are null-checked before their fields are
        // read. The update needs the same package name, the catalogue's exact version code and
        // name, a code above the installed one, and a minSdkVersion the device meets.
        if (info == null || !context.getPackageName().equals(info.packageName)
                || Updater.code(info) != expected.code || Updater.code(info) <= Updater.code(installed)
                || !expected.version.equals(info.versionName) || info.applicationInfo == null
                || info.applicationInfo.minSdkVersion > Build.VERSION.SDK_INT) {
            throw new IOException("Incompatible update");
        }
        Signature[] fromUpdate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? info.signingInfo.getApkContentsSigners() : info.signatures;
        Signature[] fromInstalled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? installed.signingInfo.getApkContentsSigners() : installed.signatures;
        // Signers are compared as sets, ignoring order: the update must have exactly the installed
        // signers, and an empty list is rejected.
        if (fromUpdate == null || fromInstalled == null || fromUpdate.length == 0
                || !new HashSet<>(Arrays.asList(fromUpdate))
                .equals(new HashSet<>(Arrays.asList(fromInstalled)))) {
            throw new IOException("Signing certificate mismatch");
        }
    }
}
