// Stand-in for the outside web: the speed test file server (bytes to download, an upload sink)
// and the product's help and shop pages, served as one plain page.
package stubs.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * GET /speedtest/{n}Mb.dat sends n megabytes, GET /speedtest/download?bytes=n n bytes; POST /speedtest/…
 * reads what is sent; GET /pages/… a plain page.
 */
class WebPages {
    static void install(HttpServer http) {
        http.createContext("/speedtest/", WebPages::speedTest);
        http.createContext("/pages/", ex -> {
            byte[] page = ("<html><body><h1>Hi</h1><p>" + ex.getRequestURI().getPath() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(page); }
        });
    }

    private static void speedTest(HttpExchange ex) throws IOException {
        byte[] chunk = new byte[64 * 1024];
        if (ex.getRequestMethod().equals("POST")) {
            try (InputStream in = ex.getRequestBody()) { while (in.read(chunk) >= 0) { } }
            // A network's round trip: the client's writer ends before the answer closes its socket,
            // or the speed-test library reports an error after the completed upload.
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/speedtest/".length());
        String query = String.valueOf(ex.getRequestURI().getQuery());
        long size = name.matches("\\d+Mb\\.dat") ? Long.parseLong(name.substring(0, name.length() - 6)) * 1_000_000L
                : name.equals("download") && query.matches("bytes=\\d+") ? Long.parseLong(query.substring(6)) : 0;
        if (size == 0) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, size);
        try (OutputStream os = ex.getResponseBody()) {
            for (long sent = 0; sent < size; sent += chunk.length) os.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
        }
    }
}
