/*
 * Stand-in for the async HTTP client's file response handler that HttpClient uses: the body of a
 * successful response is written to the file, with onProgress(written, total) as it goes, then
 * onSuccess(status, headers, file); a failure gives onFailure(status, headers, error, file).
 */
package com.loopj.android.http;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private final File file;

    public FileAsyncHttpResponseHandler(File file) {
        this.file = file;
    }

    public void onSuccess(int statusCode, Header[] headers, File file) {
    }

    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
    }

    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Override
    void respond(final int status, final Header[] headers, InputStream in, final long length, Throwable error) {
        if (error == null) {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                long written = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    written += n;
                    final long soFar = written;
                    post(new Runnable() {
                        public void run() {
                            onProgress(soFar, length);
                        }
                    });
                }
            } catch (IOException x) {
                error = x;
            }
        }
        final Throwable failure = error;
        post(new Runnable() {
            public void run() {
                if (failure == null) {
                    onSuccess(status, headers, file);
                } else {
                    onFailure(status, headers, failure, file);
                }
            }
        });
    }
}
