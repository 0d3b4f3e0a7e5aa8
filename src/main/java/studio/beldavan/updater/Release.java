/*
 * Parses the app catalogue JSON into the one release that is newer than the installed version
 * code. It picks the best APK asset for the device ABIs and channel and checks that asset's URL,
 * hash format and size. requireTrustedUrl separately limits any address to HTTPS on the download
 * host, with no user info, port or fragment.
 */
package studio.beldavan.updater;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Release {
    final String version;
    final long code;
    final String url;
    final String sha256;
    final long size;

    Release(String version, long code, String url, String sha256, long size) {
        this.version = version;
        this.code = code;
        this.url = url;
        this.sha256 = sha256;
        this.size = size;
    }

    /** Builds a release from the catalogue, or null when none is newer or no asset matches. */
    static Release select(JSONObject app, String appId, String flavor,
            String channel, List<String> abis, long code) throws JSONException {
        if (!appId.equals(app.getString("id"))) throw new IllegalArgumentException("Wrong app");
        var latestByPlatform = app.optJSONObject("latestByPlatform");
        // When latestByPlatform exists but has no android entry, latest is empty and select always
        // returns null.
        String latest = latestByPlatform == null ? app.getString("latest")
                : latestByPlatform.optString("android", "");
        var releases = app.getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            var release = releases.getJSONObject(i);
            if (!latest.equals(release.getString("id"))) continue;

            // The release id is "<version>-<code>".
            String version = release.getString("version");
            // For example, version 1.4.0 and latest 1.4.0-57 give remoteCode 57, so an installed
            // code of 57 or more yields null; an id not of that form also yields null.
            if (!latest.matches(Pattern.quote(version) + "-[0-9]+")) return null;
            long remoteCode = Long.parseLong(latest.substring(version.length() + 1));
            if (remoteCode <= code) return null;
            // Candidates are tried in list order, ABI-specific first. An empty flavor, channel
            // stable and ABIs arm64-v8a then armeabi-v7a give android-arm64-stable.apk,
            // android-universal-stable.apk and android-stable.apk.
            String prefix = "android-" + (flavor.isEmpty() ? "" : flavor + "-");
            var names = new ArrayList<String>();
            for (String abi : abis) {
                if ("arm64-v8a".equals(abi)) {
                    names.add(prefix + "arm64-" + channel + ".apk");
                } else if ("x86_64".equals(abi)) {
                    names.add(prefix + "x64-" + channel + ".apk");
                }
            }
            names.add(prefix + "universal-" + channel + ".apk");
            if (flavor.isEmpty()) names.add(prefix + channel + ".apk");

            var assets = release.getJSONArray("assets");
            // The first candidate name with a matching android asset on the same channel wins; if
            // none matches, null is returned.
            for (String expectedName : names) {
                for (int j = 0; j < assets.length(); j++) {
                    var asset = assets.getJSONObject(j);
                    if (!expectedName.equals(asset.getString("name"))
                            || !"android".equals(asset.getString("platform"))
                            || !channel.equals(asset.getString("channel"))) continue;

                    // Only the expected path, relative or on the download host, is accepted.
                    String expectedUrl = "/apps/" + appId + "/" + latest + "/" + expectedName;
                    String url = asset.getString("url");
                    // Any other URL throws rather than falling back, and the returned release
                    // always uses the absolute form on the download host.
                    if (!url.equals(expectedUrl) && !url.equals(
                            "https://downloads.vendor.example" + expectedUrl)) {
                        throw new IllegalArgumentException("Untrusted URL");
                    }

                    String sha256 = asset.getString("sha256");
                    long size = asset.getLong("size");
                    // The hash must be 64 hex digits and the size between one byte and 1 GiB,
                    // which later bounds the download.
                    if (!sha256.matches("[a-fA-F0-9]{64}")
                            || size <= 0 || size > 1024L * 1024L * 1024L) {
                        throw new IllegalArgumentException("Invalid integrity metadata");
                    }
                    return new Release(version, remoteCode,
                            "https://downloads.vendor.example" + expectedUrl, sha256, size);
                }
            }
            return null;
        }
        return null;
    }

    static void requireTrustedUrl(String value) {
        var uri = URI.create(value);
        if (!"https".equals(uri.getScheme())
                || !"downloads.vendor.example".equals(uri.getHost())
                || uri.getRawUserInfo() != null || uri.getPort() != -1
                || uri.getRawFragment() != null) {
            throw new IllegalArgumentException("Untrusted endpoint");
        }
    }
}
