/*
 * Tests HttpClient against a local JDK HttpServer whose one handler echoes the method, request
 * body, X-Game header and Cookie header, serves 10000 bytes at /file, answers 404 at /missing and
 * sets a session cookie on every response. Requests report to the game through GameNatives.calls,
 * so each check first idles the main looper until the expected call has arrived.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.GameNatives;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        GameNatives.calls.clear();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " "
                    + exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
            // The download body replaces the echo: 10000 bytes, each 7.
            if (path.equals("/file")) {
                body = new byte[10000];
                Arrays.fill(body, (byte) 7);
            }
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1");
            // The exact body size is passed, so the response goes out with a fixed length.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        PlatformStartTest.launch().setup();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Idles the GL thread (the main looper) until a call that starts with prefix reaches the game. */
    private static String await(String prefix) {
        // Returns the first matching call; if none ever arrives, an AssertionError lists every
        // recorded call.
        PlatformStartTest.idleUntil(() -> GameNatives.calls.stream().anyMatch(call -> call.startsWith(prefix)));
        return GameNatives.calls.stream().filter(call -> call.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError(prefix + " never came: " + GameNatives.calls));
    }

    private static ArrayList<String> headers(String... lines) {
        // A fresh ArrayList, since send and getFile take that type.
        return new ArrayList<String>(Arrays.asList(lines));
    }

    @Test
    public void sendRunsEachMethodWithHeadersBodyAndCookiesAndReportsToTheGame() throws Exception {
        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        for (int i = 0; i < methods.length; i++) {
            // Only POST and PUT carry a JSON body; the header is split at its first colon, so
            // X-Game arrives as g:i.
            HttpClient.send(i, methods[i], base + "/echo", i == 1 || i == 2 ? "{\"n\":" + i + "}" : "",
                    headers("X-Game:g:" + i, "Content-Type: application/json"), 10);
            String call = await("processRequest " + i + " ");
            String body = i == 1 || i == 2 ? "{\"n\":" + i + "}" : "";
            // The first GET carries no cookie; each later request sends back the session cookie
            // set by an earlier response, so cookies persist across calls.
            String cookie = i == 0 ? "null" : "session=s1";
            assertTrue(call, call.startsWith("processRequest " + i + " true 200 " + methods[i] + " " + body
                    + " g:" + i + " " + cookie + " "));
            // Response headers are reported as name, space, colon, space, value and newline; the
            // server writes the name as Set-cookie.
            assertTrue(call, call.contains("Set-cookie : session=s1\n"));
        }
    }

    @Test
    public void getFileWritesTheBodyToThePathWithProgressThenReports() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        HttpClient.getFile(5, base + "/file", file.getPath(), headers(), 10);

        String done = await("processFile 5 ");
        assertTrue(done, done.startsWith("processFile 5 true 200 "));
        assertEquals(10000, file.length());
        // The call just before the final report is the last progress, 10000 of 10000 bytes as
        // doubles, and a progress call is also the first call of all.
        int last = GameNatives.calls.indexOf(done) - 1;
        assertEquals("processFileProgress 5 10000.0 10000.0", GameNatives.calls.get(last));
        assertTrue(GameNatives.calls.get(0).startsWith("processFileProgress 5 "));
    }

    @Test
    public void missingPageAndUnreachablePortReportFalse() throws Exception {
        int closedPort;
        // The socket is closed before use, so nothing listens on that port and the POST cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.bin");
        HttpClient.send(6, "GET", base + "/missing", "", headers(), 10);
        HttpClient.send(7, "POST", "http://127.0.0.1:" + closedPort + "/", "x", headers(), 10);
        HttpClient.getFile(8, base + "/missing", file.getPath(), headers(), 10);

        // A 404 reports false with its status and echoed body, an unreachable port reports false
        // with status 0 and null, and a failed download reports false with 404.
        assertTrue(await("processRequest 6 ").startsWith("processRequest 6 false 404 GET"));
        assertEquals("processRequest 7 false 0 null ", await("processRequest 7 "));
        assertTrue(await("processFile 8 ").startsWith("processFile 8 false 404 "));
    }
}
