/*
 * Sends the params as a UTF-8 form POST with the service's user agent and wraps the outcome in a
 * MediationResult; the body stream comes back only for status 200, and no failure escapes as an
 * exception.
 */
package com.pelmevex.android.service.core;

import android.content.Context;

import com.pelmevex.android.service.MediationResult;
import com.pelmevex.android.service.PelmeVexService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/** Asks the mediation server for an ad: a form POST. */
public class MediationClient {

    public static MediationResult request(String url, Map<String, String> params, Context context) {
        try {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            // A null map sends an empty form; a map such as {zone=a b} becomes the body zone=a+b.
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    form.add(new BasicNameValuePair(p.getKey(), p.getValue()));
                }
            }
            HttpPost post = new HttpPost(url);
            post.setHeader("User-Agent", PelmeVexService.getUserAgent());
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(post);
            int code = response.getStatusLine().getStatusCode();
            String status = code + " " + response.getStatusLine().getReasonPhrase();
            // Any other code, such as 404, yields a null stream with a status like "404 Not
            // Found", using the reason phrase as the server sent it.
            return new MediationResult(code == HttpStatus.SC_OK ? response.getEntity().getContent() : null, status);
        } catch (Exception e) {
            Logger.debug("mediation request failed", e);
            // String.valueOf turns a null exception message into the status "null" instead of
            // failing.
            return new MediationResult(null, String.valueOf(e.getMessage()));
        }
    }
}
