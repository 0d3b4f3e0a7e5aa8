// A stand-in for the compose fonts' download server, for tests and local tries.
// Run: java stubs/FontServer.java <folder> <port>   (port 0 picks a free one)
// Serves GET /fonts/<file name> and /<file name> from the plain files directly in <folder>, with
// Content-Length and an ETag (quoted hex SHA-256 of the content); answers 304 to a matching
// If-None-Match and 404 to anything else. Binds to 127.0.0.1 only and runs until killed.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

public class FontServer {
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java FontServer.java <folder> <port>");
            System.exit(2);
        }
        Path folder = Path.of(args[0]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", ex -> {
            try (ex) { serve(ex, folder); }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    static void serve(HttpExchange ex, Path folder) throws IOException {
        if (!ex.getRequestMethod().equals("GET")) { ex.sendResponseHeaders(405, -1); return; }
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/fonts/") ? path.substring(7) : path.substring(1);
        // Only a plain file directly in the folder: no separators, no dot names, no NUL.
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || name.contains("\0")
                || !Files.isRegularFile(folder.resolve(name), LinkOption.NOFOLLOW_LINKS)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        Path file = folder.resolve(name);
        String etag = "\"" + sha256(file) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        String ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null && Arrays.stream(ifNoneMatch.split(",")).map(String::trim)
                .anyMatch(t -> t.equals(etag) || t.equals("*"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "font/ttf");
        long size = Files.size(file);
        ex.sendResponseHeaders(200, size == 0 ? -1 : size);
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    static String sha256(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return HexFormat.of().formatHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
