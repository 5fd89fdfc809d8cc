package com.pelmevex.android.service.mediation;

import com.pelmevex.android.service.manifest.VastAdSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad that came through mediation: the manifest's "response" config read as a VAST ad source
 * of type "mediation", whose payload is the VAST the mediation server answered.
 */
public class MediationResponse {

    private VastAdSource adSource;

    public void parseConfig(JSONObject config) throws JSONException {
        config.put("type", MediationType.MEDIATION);
        adSource = new VastAdSource(config);
    }

    public void readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        adSource.setPayload(new ByteArrayInputStream(out.toByteArray()));
    }

    public VastAdSource getAdSource() {
        return adSource;
    }
}
