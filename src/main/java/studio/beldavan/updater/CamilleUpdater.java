/*
 * Decides how an update check runs on this device: below API 26 the download page opens in a
 * browser, and newer devices hand the activity to Updater.checkNow.
 */
package studio.beldavan.updater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class CamilleUpdater {
    /** Posts the update check to the main thread; ignored once the activity is going away. */
    public static void checkNow(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;

            // Before API 26 the download page is opened in a browser instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String id = activity.getString(R.string.camille_update_app_id);
                // The app id is URL-encoded so characters such as spaces or ampersands stay inside
                // the q parameter.
                var uri = Uri.parse("https://downloads.vendor.example/?q=" + Uri.encode(id));
                var intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    // With no app to handle the intent, a long toast reports the failure instead
                    // of crashing.
                    Toast.makeText(activity, R.string.camille_update_check_failed, Toast.LENGTH_LONG).show();
                }
                return;
            }

            Updater.checkNow(activity);
        });
    }
}
