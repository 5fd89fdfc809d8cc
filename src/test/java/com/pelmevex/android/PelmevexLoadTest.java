/*
 * Robolectric tests that load ads for zones against the local test ad server set up by
 * PelmevexTestBase. load is called with a scenario, a zone and the expected outcome word, and
 * returns the zone's AdState or null. heard holds outcome words paired with zones, and requests()
 * holds the request lines the server received. Most tests check the built HTML, the local files
 * written for assets and video, and the tracking requests. Two tests instead drive
 * StorageManagerImpl.fetch directly with a DownloadSet, to check that failed downloads free their
 * connections and that a large set still completes.
 */
package com.pelmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.service.impl.StorageManagerImpl;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.pelmevex.android.workflow.PelmeVexAdState;
import com.pelmevex.android.workflow.VastAdState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loading an ad for a zone through PelmevexAPI.load and the service, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class PelmevexLoadTest extends PelmevexTestBase {

    /**
     * The built page must use the downloaded video and hold the tracking pixels of both wrapper
     * (w=) and inline (i=) documents. It must leave out the a1.txt asset and replace the INJECT
     * marker with the bridge. The wrapper request must carry zone, property and a numeric r but no
     * u.
     */
    @Test
    public void aVastAdFollowsItsWrapperDownloadsItsVideoAndFillsTheTemplate() throws Exception {
        VastAdState ad = (VastAdState) load("vast", "v1", "ready");

        String html = ad.getHtml();
        String base = server.getBaseUrl();
        assertTrue(html, html.contains("data-zone=\"v1\" data-site=\"dev-2\"><video src=\"file://" + ad.getVideoFile() + "\""));
        assertEquals("mp4-bytes", new String(Files.readAllBytes(ad.getVideoFile().toPath())));
        assertTrue(html.contains(base + "/px?w=imp") && html.contains(base + "/px?i=imp"));
        assertTrue(html.contains(base + "/px?w=start") && html.contains(base + "/px?i=start"));
        assertFalse(html.contains(base + "/assets/a1.txt"));
        assertTrue(html.contains("pelmevex.command") && !html.contains("INJECT"));
        assertEquals("15", ad.getDuration());
        // get() fails the test if no wrapper request was made.
        String call = requests().stream().filter(r -> r.startsWith("GET /vast/wrapper.xml?")).findFirst().get();
        assertTrue(call, call.contains("z=v1") && call.contains("p=prop-2") && call.matches(".*r=\\d+.*") && !call.contains("u="));
        assertEquals(1, count("GET /vast/inline.xml"));
    }

    @Test
    public void aVastWrapperUriAmidSpacesLeadsToAMinuteLongAdWhoseXmlKeepsItsDollarSigns() throws Exception {
        // A duration of 65 seconds, and the ${AUCTION_PRICE} macro text reaches the HTML
        // unchanged.
        VastAdState ad = (VastAdState) load("vast-long", "v5", "ready");

        assertEquals("65", ad.getDuration());
        assertTrue(ad.getHtml(), ad.getHtml().contains("price=${AUCTION_PRICE}"));
    }

    @Test
    public void aVastWithoutMediaFileIsUnavailable() throws Exception {
        // The zone is reported unavailable and never ready.
        load("vast-nomedia", "v2", "unavailable");
        assertFalse(heard.contains("ready v2"));
    }

    @Test
    public void vastWrappersStopAfterSevenLevels() throws Exception {
        // Two loads of the looping wrapper make 16 fetches, 8 each: the first document and seven
        // wrapper levels.
        load("vast-loop", "v3", "unavailable");
        load("vast-loop", "v4", "unavailable");
        assertEquals(16, count("GET /vast/loop.xml"));
        // The unavailable outcome for v3 is reported only once.
        assertEquals(1, heard.stream().filter(h -> h.equals("unavailable v3")).count());
    }

    @Test
    public void anHtmlAdReadsItsIdsTakesItsProductsVariablesAndLoadsItsAssetsLocally() throws Exception {
        // The asset is saved under .hide in the external cache and referenced as a local file. The
        // video settings are filled in, and the ids and product variables come from the creative.
        // The ready pixel carries the creative id and zone.
        PelmeVexAdState ad = (PelmeVexAdState) load("app1", "html", "ready");

        File a1 = new File(app.getExternalCacheDir(), ".hide/a1");
        assertEquals("asset a1\n", new String(Files.readAllBytes(a1.toPath())));
        String html = ad.getHtml();
        assertTrue(html, html.contains("<script src=\"file://" + a1.getAbsolutePath() + "\">"));
        assertTrue(html.contains("pelmevex.command") && !html.contains("INJECT"));
        assertTrue(html, html.matches("(?s).*Config.video.mp4 = \"file:///\\S+v.mp4\";\nConfig.video.duration = \"15\";.*"));
        assertEquals("7/ord-1/li-1/adv-1", ad.creativeId + "/" + ad.orderId + "/" + ad.lineItemId + "/" + ad.adId);
        assertEquals("Hi", ad.getMbrixVars().get("title"));
        assertTrue(ad.getMbrixVars().get("icon").startsWith("file://"));
        awaitRequest("GET /px?e=OnAdReady&l=pelmevex&crid=7&z=html");
    }

    @Test
    public void aJsonAdIsMergedIntoItsCreativeTagWithItsVariables() throws Exception {
        // The JSON creative becomes a page with the local bridge script and image. Its data keeps
        // the quote and newline in the copy, and it gains zone, zone-variable and session
        // sections.
        AdState ad = load("app1", "json", "ready");

        String html = ad.getHtml();
        assertTrue(html, html.matches("(?s)<html><head><script src=\"file:///\\S+bridge.js\"></script></head><body><img src=\"file:///\\S+b.txt_v_2\">.*"));
        JSONObject json = new JSONObject(ad.getAdData());
        assertTrue(json.getJSONObject("assets").getString("image").startsWith("file:///"));
        assertEquals("Say \"hi\"\nnow", json.getJSONObject("copy").getString("title"));
        assertEquals("json", json.getJSONObject("sdkVars").getString("%ZONE%"));
        assertEquals("5", json.getJSONObject("zoneVars").getString("coins"));
        assertEquals("app1", json.getJSONObject("sessionInfo").getString("appId"));
        assertEquals("5", ad.creativeId);
    }

    @Test
    public void theCreativesIdsAreEachTheirOwnQuotedValue() throws Exception {
        // The ready pixel carries crid=12 only when the id is read as its own value.
        load("crid", "c1", "ready");
        await(() -> requests().contains("GET /px?e=OnAdReady&crid=12"));
    }

    /** Downloads the file into the asset folder, as a workflow does; failures counts its failure. */
    void download(StorageManagerImpl storage, String url, String file, AtomicInteger failures) {
        // The first callback runs on success and the second on failure, as the other DownloadSet
        // here shows.
        DownloadSet set = new DownloadSet(() -> { }, () -> failures.incrementAndGet());
        set.add(new DownloadItem(url, new File(storage.getAssetBasePath(), file).getPath(), 0));
        storage.fetch(set);
    }

    @Test
    public void failedDownloadsGiveBackTheirConnections() throws Exception {
        StorageManagerImpl storage = StorageManagerImpl.getInstance(app);
        AtomicInteger failures = new AtomicInteger();
        for (int i = 0; i < 101; i++) { // more than the 100 connections that the client keeps to a server
            download(storage, server.getBaseUrl() + "/assets/missing", "missing", failures);
            download(storage, server.getBaseUrl() + "/assets/empty", "no-such-folder/empty", failures);
        }
        // 101 rounds of two failing downloads give 202; if failures kept their connections, the
        // rounds past the hundredth would not finish.
        await(() -> failures.get() == 202);
    }

    @Test
    public void anAdWithMoreFilesThanTheDownloadQueueHoldsGetsThemAll() throws Exception {
        CountDownLatch handedOver = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers once all are handed over
        // A cached pool gives each request its own thread, so all of them can wait on the latch at
        // once.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            try {
                handedOver.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Status 200 with length -1 sends no body, so each file ends up empty.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        try {
            StorageManagerImpl storage = StorageManagerImpl.getInstance(app);
            AtomicBoolean done = new AtomicBoolean();
            DownloadSet set = new DownloadSet(() -> done.set(true), () -> { });
            for (int i = 0; i < 220; i++) {
                File file = new File(storage.getAssetBasePath(), "many-" + i);
                // Deleting first keeps files from earlier runs from counting as already present.
                file.delete();
                set.add(new DownloadItem("http://127.0.0.1:" + slow.getAddress().getPort() + "/" + i, file.getPath(), 0));
            }
            // The server answers nothing until fetch has returned, so fetch must accept all 220
            // items without waiting for any download; the finally releases the server even if
            // fetch throws.
            try {
                storage.fetch(set);
            } finally {
                handedOver.countDown();
            }
            // Holds only once the set's success callback has run.
            await(done::get);
        } finally {
            // Stops at once, without waiting for open exchanges.
            slow.stop(0);
        }
    }

    @Test
    public void withoutAnAdTheZoneIsUnavailableAndBackfillOrFallbackCreativesLoadAsTheyAre() throws Exception {
        // A zone with no ad gives null. After failNext makes the next request answer 500,
        // reloading html reports unavailable yet returns the AdState already held.
        assertNull(load("app1", "nowhere", "unavailable"));
        load("app1", "gone", "unavailable");
        AdState html = load("app1", "html", "ready");
        server.failNext(1, 500);
        assertSame(html, load("app1", "html", "unavailable"));

        assertTrue(load("app1", "default", "ready").getHtml().contains("<html><body>House ad</body></html>"));
        // The plain creative is returned exactly as served, trailing newline included.
        assertEquals("<html><body>Plain ad</body></html>\n", load("app1", "plain", "ready").getHtml());
    }

    @Test
    public void aPageWithoutInjectMarkerOrWithAFailedDownloadIsUnavailable() throws Exception {
        // A page without the INJECT marker, and one with a failed download, are both unavailable
        // and never reported ready.
        load("app1", "bare", "unavailable");
        load("app1", "broken", "unavailable");
        assertFalse(heard.contains("ready bare") || heard.contains("ready broken"));
    }

    @Test
    public void mediationIsPostedAndItsVastIsLoaded() throws Exception {
        // The mediation VAST is fetched by POST with body app=app-2; the nomedia document is never
        // fetched.
        VastAdState ad = (VastAdState) load("mediation", "m1", "ready");

        assertTrue(requests().contains("POST /vast/inline.xml app=app-2"));
        assertEquals(0, count("GET /vast/nomedia.xml"));
        assertTrue(ad.getHtml().contains("file://" + ad.getVideoFile()));
    }

    @Test
    public void whenTheMediatedVastFailsThePlainCreativeIsLoaded() throws Exception {
        // After the single POST for the nomedia VAST, the zone falls back to the plain creative.
        AdState ad = load("mediation-none", "m2", "ready");

        assertEquals(1, count("POST /vast/nomedia.xml"));
        assertEquals("<html><body>Plain ad</body></html>\n", ad.getHtml());
    }
}
