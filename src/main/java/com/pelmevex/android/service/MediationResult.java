package com.pelmevex.android.service;

import java.io.InputStream;

/** The mediation server's answer: its body (null when the request failed) and its status. */
public class MediationResult {

    private final InputStream stream;
    private final String status;

    public MediationResult(InputStream stream, String status) {
        this.stream = stream;
        this.status = status;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getStatus() {
        return status;
    }
}
