/*
 * Stand-in for the DraraTix offers API (an ad server): a JDK HTTP server on 127.0.0.1 that
 * answers the SDK's posts with plain fixtures, logs each post under the tag "DraraTixServer" and
 * keeps it for nextPost(). The setting HttpRequest.BASE_URL_SETTING = url() points the SDK at it.
 */
package com.draratix.api;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class DraraTixServer {
    public static final String TAG = "DraraTixServer";
    /** One video offer, which is also to be preloaded, a required field and the UI components. */
    public static final String OFFERS = "{\"offers_available\":[{\"id\":\"1001\",\"description\":\"Watch a short video\","
            + "\"title\":\"Video\",\"type\":\"vast_video\",\"reward_id\":\"coins\",\"reward_text\":\"5 coins\","
            + "\"reward_token\":\"tok-1001\",\"reward_quantity\":5,\"show_close_button\":true}],"
            + "\"required_information\":[{\"Name\":\"dob\",\"Title\":\"Birthday\",\"Type\":\"Date\",\"Version\":1.0,"
            + "\"Values\":[{\"Label\":\"Year\",\"Value\":\"yyyy\"}]}],"
            + "\"offers_to_preload\":[{\"id\":\"1001\",\"vast_tag_url\":\"https://api.example/vast_tags/1001\",\"directive\":\"preload\"}],"
            + "\"ui_components\":{\"user_info_form\":{\"title\":\"About you\",\"title_color\":\"#FFFFFF\",\"title_size\":18,"
            + "\"background_color\":\"#000000\",\"background_alpha\":0.8,\"submit_button_image\":[{\"image\":{\"url\":"
            + "\"https://api.example/images/submit.png\",\"width\":120,\"height\":40,\"x\":100,\"y\":400,\"scale\":1.5,\"tiled\":0}}]},"
            + "\"no_offer\":{\"title\":\"No offer now\",\"title_color\":\"#FFFFFF\",\"title_size\":16},"
            + "\"web_loading_screen\":{\"background_color\":\"#202020\"}},"
            + "\"inventory_cache_timeout_in_seconds\":300}";
    public static final String NO_OFFERS = "{\"offers_available\":[],\"ui_components\":{},\"inventory_cache_timeout_in_seconds\":300}";

    private final HttpServer server;
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private volatile int offersCode = 200;
    private volatile String offersBody = OFFERS;

    private DraraTixServer(HttpServer server) {
        this.server = server;
    }

    public static DraraTixServer start() throws IOException {
        final DraraTixServer offers = new DraraTixServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        offers.server.createContext("/", offers::handle);
        offers.server.start();
        return offers;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server's side: what offers_available_json answers from now on. */
    public void answerOffers(int code, String body) {
        offersCode = code;
        offersBody = body;
    }

    /** The next post received, as "path form" with the form decoded; null after 5 s without one. */
    public String nextPost() throws InterruptedException {
        return posts.poll(5, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String form = URLDecoder.decode(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        Log.i(TAG, exchange.getRequestMethod() + " " + path + " " + form);
        int code = 200;
        String answer = "{}";
        if (path.equals("/embedded_offers/offers_available_json")) {
            code = offersCode;
            answer = offersBody;
        } else if (!path.startsWith("/trackings/") && !path.equals("/web_traffic_url_visits/create")
                && !path.equals("/client_error_captures/create")) {
            code = 404;
        }
        posts.add(path + " " + form);
        final byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
