/*
 * Performs the updater's HTTPS requests: open checks the address and status, catalogue reads the
 * JSON catalogue, and download streams an APK to a file. Both catalogue and download go through
 * copy, which enforces byte limits and a deadline. download then ends with verify, which rereads
 * the file to check its size and SHA-256.
 */
package studio.beldavan.updater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

abstract class Transfer {
    private static final String HOST = "downloads.vendor.example";

    /** Opens a connection to the trusted host; redirects are not followed and only HTTP 200 is accepted. */
    static HttpsURLConnection open(String address) throws IOException {
        Release.requireTrustedUrl(address);
        var connection = (HttpsURLConnection) new URL(address).openConnection();
        // Redirects are disabled, so a 3xx answer fails the 200 check instead of leaving the
        // checked host.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(20_000);
        // Ask for the body without content encoding.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setUseCaches(false);
        try {
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new IOException("Unexpected HTTP status");
            }
            return connection;
        } catch (IOException failure) {
            // The connection is released before rethrowing, since the caller never receives it.
            connection.disconnect();
            throw failure;
        }
    }

    static String catalogue(String appId) throws IOException {
        var connection = open("https://" + HOST + "/api/v1/" + appId + ".json");
        try (var input = connection.getInputStream();
                var output = new ByteArrayOutputStream()) {
            // The body is capped at 1 MiB; expected -1 skips the exact-length check, and no
            // progress is reported.
            copy(input, output, 1024L * 1024L, -1, null);
            return output.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    static void download(Release release, File file, TransferProgress progress)
            throws IOException, NoSuchAlgorithmException {
        var connection = open(release.url);
        try (var input = connection.getInputStream();
                var output = new FileOutputStream(file)) {
            // The release size serves both as the hard limit and as the exact expected length, so
            // a longer or shorter body fails.
            copy(input, output, release.size, release.size, progress);
        } finally {
            connection.disconnect();
        }
        // The hash is checked on the written file after the streams close, so a complete but
        // altered body still throws.
        verify(file, release.size, release.sha256);
    }

    /** Copies with a byte limit and a ten-minute deadline; a non-negative expected length must match exactly. */
    static void copy(InputStream input, OutputStream output, long limit,
            long expected, TransferProgress progress) throws IOException {
        var buffer = new byte[32 * 1024];
        long total = 0;
        int reported = -1;
        // The deadline covers the whole transfer, not each read: ten minutes expressed in
        // nanoseconds.
        long deadline = System.nanoTime() + 10 * 60_000_000_000L;
        int read;
        while ((read = input.read(buffer)) != -1) {
            total += read;
            if (total > limit || System.nanoTime() > deadline) {
                throw new IOException("Transfer limit exceeded");
            }
            output.write(buffer, 0, read);
            // For example, 512 KiB of an expected 2 MiB gives 25; because total only grows, each
            // percentage is reported once.
            int percent = expected <= 0 ? 0 : (int) (total * 100 / expected);
            if (progress != null && percent != reported) {
                progress.update(percent);
                reported = percent;
            }
        }
        if (expected >= 0 && total != expected) throw new IOException("Truncated download");
    }

    static void verify(File file, long expectedSize, String expectedSha256)
            throws IOException, NoSuchAlgorithmException {
        if (file.length() != expectedSize) throw new IOException("Wrong size");
        var digest = MessageDigest.getInstance("SHA-256");
        try (var input = new FileInputStream(file)) {
            var buffer = new byte[32 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
        }
        var actual = new StringBuilder();
        for (byte value : digest.digest()) {
            // Bytes are formatted as lowercase hex and compared ignoring case, since the catalogue
            // hash may be uppercase.
            actual.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        if (!actual.toString().equalsIgnoreCase(expectedSha256)) {
            throw new IOException("Checksum mismatch");
        }
    }
}
