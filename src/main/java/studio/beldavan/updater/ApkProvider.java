/*
 * Hands the package installer the verified update that Download leaves in
 * cacheDir/camille-updater/update.apk, as content://<package>.camille-updater/update.apk
 * (UpdateActivity.install). Read-only, and no other file.
 */
package studio.beldavan.updater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class ApkProvider extends ContentProvider {
    /**
     * Only the URI path is compared, so the authority is not checked and any path other than
     * /update.apk is refused.
     */
    private static boolean isUpdate(Uri uri) { return "/update.apk".equals(uri.getPath()); }

    @Override public boolean onCreate() { return true; }

    /**
     * Any other path has no type and gets null.
     */
    @Override public String getType(Uri uri) {
        return isUpdate(uri) ? "application/vnd.android.package-archive" : null;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Any mode other than exactly "r", such as "w" or "rw", is refused the same way, and the
        // message names both the uri and the mode.
        if (!isUpdate(uri) || !"r".equals(mode)) throw new FileNotFoundException(uri + " (" + mode + ")");
        // The path is worked out again from the cache dir on each call; if no update has been left
        // there, open throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "camille-updater/update.apk"),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The provider serves only the file, so a query finds nothing.
        return null;
    }

    /**
     * The provider is read-only, so insert, update and delete all throw.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override public int delete(Uri uri, String selection, String[] args) { throw new UnsupportedOperationException(); }
}
