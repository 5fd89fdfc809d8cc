/*
 * Stand-in for the Pelmevex ad server (an outside ad service): a JDK HTTP server on 127.0.0.1, on
 * a free port, that answers every request with a plain fixture file. The path names the file under
 * the fixture folder ("/manifest/app1" serves "manifest/app1" or "manifest/app1.json"; the query
 * is not part of it); a missing file answers 404. Text fixtures may write "{{base}}" for the
 * server's own base URL, so that a manifest can point ad calls, VAST, templates, assets and
 * tracker pixels back at it. Each answer carries an ETag, and a matching If-None-Match answers
 * 304. Each request is written to the log under the tag "PelmevexAdServer" as
 * "METHOD /path?query" followed by the request body, if any.
 */
package com.pelmevex.server;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class PelmevexAdServer {

    private static final String TAG = "PelmevexAdServer";

    private final File fixtures;
    private HttpServer server;
    private int failures;
    private int failureStatus;

    public PelmevexAdServer(File fixtures) {
        this.fixtures = fixtures;
    }

    public PelmevexAdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server fails: its next count answers have this status (a 5xx, say) and no body. */
    public synchronized void failNext(int count, int status) {
        failures = count;
        failureStatus = status;
    }

    private synchronized int takeFailure() {
        if (failures == 0) {
            return 0;
        }
        failures--;
        return failureStatus;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Log.i(TAG, exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        int failure = takeFailure();
        File file = fixture(path);
        if (failure != 0 || file == null) {
            exchange.sendResponseHeaders(failure != 0 ? failure : 404, -1);
            exchange.close();
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        if (file.getName().matches(".*\\.(json|xml|html|js|txt)|[^.]*")) {
            content = new String(content, StandardCharsets.UTF_8).replace("{{base}}", getBaseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        CRC32 crc = new CRC32();
        crc.update(content);
        String eTag = "\"" + Long.toHexString(crc.getValue()) + "\"";
        exchange.getResponseHeaders().set("ETag", eTag);
        if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
            exchange.getResponseBody().write(content);
        }
        exchange.close();
    }

    private File fixture(String path) throws IOException {
        File root = fixtures.getCanonicalFile();
        for (String name : new String[] {path, path + ".json"}) {
            File file = new File(root, name).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                return file;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
