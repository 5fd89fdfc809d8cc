/*
 * Gives workflows instance accessors for the manifest and storage managers, plus two static
 * helpers. The first is a blocking HTTP GET that returns the response body, unwrapping gzip. The
 * second is a lookup that prefers a field of the DFP JSON over a regex match in the HTML. The
 * accessors hand back each implementation's getInstance result and hold nothing themselves.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.controller.AdSourceLoader;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.impl.StorageManagerImpl;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/** What workflows use: the manifest, the storage, and HTTP. */
public class PelmeVexRuntime {

    public ManifestManager getManifestManager() {
        return ManifestManagerImpl.getInstance();
    }

    public StorageManager getStorageManager() {
        // The storage manager is looked up through the service's context on each call and is not
        // kept here.
        return StorageManagerImpl.getInstance(PelmeVexService.getContext());
    }

    /** GETs the URI with the headers (may be null); the body of a 200, else IOException. */
    public static InputStream doStreamGet(URI uri, Map<String, String> headers) throws IOException {
        // Each call builds its own client, and connecting and each socket read are capped at 60000
        // ms.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpGet get = new HttpGet(uri);
        // gzip is requested here, so the body has to be unwrapped below when the server reports
        // that it used it.
        get.setHeader("Accept-Encoding", "gzip");
        if (PelmeVexService.getUserAgent() != null) {
            get.setHeader("User-Agent", PelmeVexService.getUserAgent());
        }
        // Caller headers are set after the defaults, so a caller can replace Accept-Encoding or
        // User-Agent.
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                get.setHeader(h.getKey(), h.getValue());
            }
        }
        HttpResponse response = client.execute(get);
        int status = response.getStatusLine().getStatusCode();
        // Any status but 200 throws, even another 2xx such as 204, and the response entity is not
        // read.
        if (status != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + status + " for " + uri);
        }
        InputStream in = response.getEntity().getContent();
        Header encoding = response.getFirstHeader("Content-Encoding");
        // The check ignores case, so "GZIP" also matches; any other encoding comes back raw.
        return encoding != null && "gzip".equalsIgnoreCase(encoding.getValue()) ? new GZIPInputStream(in) : in;
    }

    /** The JSON's value for key when the JSON has it, else the regex's first group in the html. */
    public static String getStringFromDFPResponse(String html, JSONObject json, String regex, String key) {
        // When the JSON has the key, its value is used whatever the HTML holds; otherwise the
        // regex's first capture group is taken.
        if (json != null && json.has(key)) {
            return json.optString(key, null);
        }
        return AdSourceLoader.matchGroup(html, regex, 1);
    }
}
